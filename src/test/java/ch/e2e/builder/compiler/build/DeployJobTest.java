/*
 * Runs regression suites of DeployRepository tests against one child server shared by the class,
 * and reduces the runner's XML report to a line of name=first-error pairs, one per testcase.
 * deployOptions sets the port and credentials for every DeployRepository test, and deploy adds one
 * test that deploys orders.zip. run writes that archive and the suite into the project folder,
 * runs RegTestRunner and reads the report. run and both builders are public static because
 * ServiceJobTest reuses them.
 */
package ch.e2e.builder.compiler.build;

import static org.junit.Assert.assertEquals;

import ch.e2e.StandIn;
import ch.e2e.builder.ActivateSaxon;
import ch.e2e.builder.regtest.RegTestRunner;
import ch.e2e.dom.DomUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.xpath.XPathConstants;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DeployJobTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static StandIn standIn;

	@BeforeClass
	public static void start() throws Exception
	{
		standIn = StandIn.start("admin", "secret");
	}

	@AfterClass
	public static void stop()
	{
		standIn.close();
	}

	@Test
	public void deployFailsWithTheServerCodesAndTheCompareFollows() throws Exception
	{
		// A WaitTask with a zero interval whose only job is to compare the deploy log written for
		// orders.zip, so its error echoes the result of the deploy just before it.
		String log = "<test type='WaitTask' name='log'><source name='wait.task.interval' value='0'/><compare type='DeployResultCompare'>"
				+ "<option name='deploy.result.compare.test.file' file='${project.folder}/regressiontest/output/orders.zip/localhost.deploy.log'/></compare></test>";
		String tests = deployOptions(standIn.consolePort, "admin") + deploy("ok", "<compare/>") + log
				+ deploy("again", "<source name='repository.deploy.override' value='false'/>") + log
				+ deploy("wrong", "<source name='repository.deploy.auth.password' value='x'/>");
		// The first deploy succeeds and its log compares clean. The second, with override off,
		// fails with DEPLOY_02, and the log test reports the same code. The third overrides the
		// password and fails at login.
		assertEquals("ok= log= again=DEPLOY_02 log=DEPLOY_02 wrong=LOGIN_FAILED", run(tmp.getRoot(), tests));
	}

	@Test
	public void runnerArgumentsReplaceTheSuiteConnection() throws Exception
	{
		// Port 1 and user nobody in the suite would fail, so a passing result shows that the
		// -host, -port, -username and -password arguments take their place.
		String tests = deployOptions(1, "nobody") + deploy("ok", "");
		assertEquals("ok=", run(tmp.getRoot(), tests, "-host", "localhost", "-port", "" + standIn.consolePort, "-username", "admin", "-password", "secret"));
	}

	public static String deploy(String name, String more)
	{
		return "<test type='DeployRepository' name='" + name + "'><source name='repository.deploy.file' value='${project.folder}/orders.zip'/>" + more + "</test>";
	}

	public static String deployOptions(int port, String user)
	{
		return "<options type='DeployRepository'><source name='repository.deploy.url.port' value='" + port + "'/>"
				+ "<source name='repository.deploy.auth.user' value='" + user + "'/><source name='repository.deploy.auth.password' value='secret'/></options>";
	}

	/** "name=first error" of each testcase. */
	public static String run(File project, String tests, String... args) throws Exception
	{
		// orders.zip gets one empty entry, so a readable archive exists for every deploy test.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(project, "orders.zip"))))
		{
			zip.putNextEntry(new ZipEntry("a.txt"));
		}
		File suite = new File(project, "regressiontest/testsuite/testsuite.xml");
		suite.getParentFile().mkdirs();
		Files.writeString(suite.toPath(), "<testsuite name='regression'>" + tests + "</testsuite>");
		File report = new File(project, "report.xml");
		ActivateSaxon.activate();
		// -project and -logfile always come first, and the caller's arguments are appended after
		// them.
		RegTestRunner.runTests(Stream.concat(Stream.of("-project", project.getPath(), "-logfile", report.getPath()), Stream.of(args)).toArray(String[]::new));
		String result = "";
		NodeList testcases = DomUtilities.parse(report, false, false, false).getElementsByTagName("testcase");
		for (int i = 0; i < testcases.getLength(); i++)
		{
			Element testcase = (Element) testcases.item(i);
			// error[1]/@message is the first error's message, or an empty string when the testcase
			// passed, which gives entries like ok=.
			result += " " + testcase.getAttribute("name") + "=" + DomUtilities.evaluate(testcase, "error[1]/@message", XPathConstants.STRING);
		}
		// trim drops the space added before the first entry; a report without testcases gives an
		// empty string.
		return result.trim();
	}
}
