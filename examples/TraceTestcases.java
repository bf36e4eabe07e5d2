/*
 * Loads the trace testcase tree of the project named by the first argument, prints it, and saves
 * the testcases' requests. With a second argument it parses that file as a response for the first
 * testcase and prints the system.info file that then sits in that testcase's trace folder. The
 * project folder is set statically before the root is built, and the root learns of the project
 * before anything is printed or saved.
 */
import ch.e2e.builder.base.project.E2EBuilderProject;
import ch.e2e.builder.trace.testcase.AbstractSynchronousTestcase;
import ch.e2e.builder.trace.testcase.TestcaseObject;
import ch.e2e.builder.traceviewer.testcase.SynchronousTestcaseRoot;
import ch.e2e.builder.traceviewer.testcase.response.ResponseParser;
import ch.e2e.dom.DomUtilities;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;

/**
 * Prints the trace testcases of a project, saves their requests and, with a response file, writes
 * the first testcase's system.info from it:
 * java -cp target/RegTestRunner.jar examples/TraceTestcases.java PROJECT [RESPONSE-FILE]
 */
public class TraceTestcases
{
	public static void main(String[] args) throws Exception
	{
		E2EBuilderProject.setProjectFolderName(args[0]);
		SynchronousTestcaseRoot root = new SynchronousTestcaseRoot("testcases");
		root.projectChanged(new E2EBuilderProject());
		print(root, "");
		root.saveTestcases();
		System.out.println("Requests saved.");
		if (args.length > 1)
		{
			// Takes the first testcase in the root's iteration order; with no testcases next()
			// throws NoSuchElementException, and a testcase that is not an
			// AbstractSynchronousTestcase fails the cast.
			AbstractSynchronousTestcase testcase = (AbstractSynchronousTestcase) root.getAllTestcases().iterator().next();
			new ResponseParser().parse(DomUtilities.parse(new File(args[1]), true, false, false), testcase, Instant.now());
			File systemInfo = new File(testcase.getTraceFolder(), "system.info");
			// Readable only if the parse step wrote system.info into the trace folder; otherwise
			// readString throws and ends the program.
			System.out.println(systemInfo + ":\n" + Files.readString(systemInfo.toPath()));
		}
	}

	/**
	 * Prints one node per line as its name and home, two spaces deeper per level, for example
	 * "testcases" and then "  login" for a child.
	 */
	private static void print(TestcaseObject node, String indent)
	{
		System.out.println(indent + node.getName() + "  " + node.getHome());
		for (TestcaseObject child : node.getChildren().values())
		{
			print(child, indent + "  ");
		}
	}
}
