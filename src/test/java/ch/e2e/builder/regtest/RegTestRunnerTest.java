/*
 * Exercises RegTestRunner's command line: argument errors, listing suites, writing the XML report
 * and running a single suite. project() writes a nested suite into a temporary project, and run()
 * captures what runTests prints by swapping System.out. error() returns the message of the
 * exception runTests throws, or null when it completes.
 */
package ch.e2e.builder.regtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.e2e.builder.ActivateSaxon;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RegTestRunnerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File project() throws Exception
	{
		File suite = new File(folder.getRoot(), "regressiontest/testsuite/testsuite.xml");
		suite.getParentFile().mkdirs();
		// The options set interval 0 for every WaitTask. One overrides it with 1, Word with the
		// non-number abc under a lower-case type name, and Inherited sets nothing and so takes 0.
		Files.writeString(suite.toPath(), "<testsuite name='regression'><options type='WaitTask'><source name='wait.task.interval' value='0'/></options>"
				+ "<testsuite name='main'><testsuite name='suite1'><test type='WaitTask' name='One'><source name='wait.task.interval' value='1'/></test>"
				+ "<test type='waittask' name='Word'><source name='wait.task.interval' value='abc'/></test></testsuite>"
				+ "<testsuite name='suite2'><test type='WaitTask' name='Inherited'/></testsuite></testsuite></testsuite>");
		return folder.getRoot();
	}

	private String run(String... args) throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush is on, so everything printed reaches the buffer before it is read.
		System.setOut(new PrintStream(buffer, true));
		try
		{
			ActivateSaxon.activate();
			RegTestRunner.runTests(args);
		}
		finally
		{
			// Restored in finally, so a run that throws still leaves System.out as it was.
			System.setOut(out);
		}
		return buffer.toString();
	}

	private String error(String... args)
	{
		try
		{
			run(args);
			return null;
		}
		catch (Exception e)
		{
			return e.getMessage();
		}
	}

	@Test
	public void usage() throws Exception
	{
		// With no directory after -project, main prints usage to stderr and exits with 1.
		Process process = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), RegTestRunner.class.getName(), "-project").start();
		assertTrue(new String(process.getErrorStream().readAllBytes()).startsWith("USAGE: java -jar RegTestRunner.jar -project"));
		assertEquals(1, process.waitFor());
		// Through runTests the same checks throw instead: no -project at all, a flag in place of
		// the directory, and only some of the connection arguments.
		assertEquals("You must specify a -project parameter.", error("-list", "-x"));
		assertEquals("Parameter -project must be followed by <Builder project> directory.", error("-project", "-list"));
		assertEquals("If one of -host, -port, -username or -password is set, you must set all of them",
				error("-project", project().getPath(), "-host", "h"));
	}

	@Test
	public void list() throws Exception
	{
		// Only the suites below the root are listed, one path per line, with no testcases.
		assertEquals("/main\n/main/suite1\n/main/suite2\n", run("-project", project().getPath(), "-list"));
	}

	@Test
	public void runWritesTheReport() throws Exception
	{
		File report = folder.newFile("report.xml");
		String output = run("-project", project().getPath(), "-logfile", report.getPath());
		assertTrue(output, output.contains("One\n") && output.contains("Running ..."));
		String xml = Files.readString(report.toPath());
		// One waits one second, so its time starts with 1.0. Word fails with the number parser's
		// message for abc, whose quotes may be written as either entity.
		assertTrue(xml, xml.matches("(?s).*<testsuite name=\"regression.main.suite1\" tests=\"2\">\\s*"
				+ "<testcase errors=\"0\" name=\"One\" time=\"1\\.0\\d*\"/>\\s*<testcase errors=\"1\" name=\"Word\" time=\"[0-9.]+\">\\s*"
				+ "<error message=\"For input string: (&#34;|&quot;)abc(&#34;|&quot;)\"/>.*"));
		assertTrue(xml, xml.contains("<testcase errors=\"0\" name=\"Inherited\""));
	}

	@Test
	public void oneSuite() throws Exception
	{
		String path = project().getPath();
		// Without -logfile, the output is expected to name the report suite of suite2 and never
		// mention suite1.
		String output = run("-project", path, "-suite", "/main/suite2");
		assertTrue(output, output.contains("name=\"regression.main.suite2\"") && !output.contains("suite1"));
		assertEquals("Test suite /main/none not found.", error("-project", path, "-suite", "/main/none"));
		// A path that ends at a testcase rather than a suite is refused.
		assertEquals("Testcases are not supported.", error("-project", path, "-suite", "/main/suite2/Inherited"));
	}
}
