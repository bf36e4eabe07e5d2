/*
 * Runs service start, stop and command tests against one child server shared by the class, reusing
 * DeployJobTest's suite builders and report reader. Each test first deploys orders.zip. service()
 * then adds start or stop tests whose logfile is compared, and command() adds ServiceCommand tests
 * that send a request file to the service port. The expected strings check both the successes and
 * the codes or messages of the failing cases.
 */
package ch.e2e.builder.compiler.net;

import static ch.e2e.builder.compiler.build.DeployJobTest.deploy;
import static ch.e2e.builder.compiler.build.DeployJobTest.deployOptions;
import static ch.e2e.builder.compiler.build.DeployJobTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.e2e.StandIn;

import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServiceJobTest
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
	public void startsAndStopsServices() throws Exception
	{
		// Tests run in suite order: deploy, start orders, start a service that was never deployed,
		// stop with a wrong password, then stop with a timeout of 5.
		String tests = deployOptions(standIn.consolePort, "admin") + deploy("deploy", "") + service("start", "orders", "") + service("start", "nothere", "")
				+ service("stop", "orders", "<source name='service.test.password' value='x'/>") + service("stop", "orders", "<source name='service.test.stop.timeout' value='5'/>");
		// Start and stop tests are named after their type and service, and the wrong password
		// gives a login message naming the user and the console port.
		assertEquals("deploy= Start orders= Start nothere=SERVICE_01 Stop orders=Login of user 'admin' at localhost:" + standIn.consolePort + " failed. Stop orders=",
				run(tmp.getRoot(), tests));
	}

	@Test
	public void commandsSendRequestsAndKeepVariables() throws Exception
	{
		Files.writeString(tmp.newFile("ping.xml").toPath(), "<a/>");
		// Header files hold name=value lines; the X-Trace value sent with ping should reach the
		// echo request through the stored variable.
		Files.writeString(tmp.newFile("ping.httpheader").toPath(), "X-Trace=t-42");
		Files.writeString(tmp.newFile("echo.xml").toPath(), "<echo>${v}</echo>");
		Files.writeString(tmp.newFile("other.httpheader").toPath(), "X-Other=o-7");
		// repository.deploy.start makes the deploy also start the service, so the commands can
		// reach it. After each response, the options store the header value picked by the XPath
		// under v in vars, and echo.xml inserts it as ${v}. other sends echo.xml with its own
		// header file. late runs after the stop, so it fails with 503.
		String tests = deployOptions(standIn.consolePort, "admin") + deploy("deploy", "<source name='repository.deploy.start' value='true'/>")
				+ "<options type='ServiceCommand'><source name='service.command.url.host' value='localhost'/><source name='service.command.url.port' value='"
				+ standIn.servicePort + "'/><source name='service.command.service' value='orders'/><source name='service.command.url.path' value='/orders/x'/>"
				+ "<source name='service.command.var.store' value='${project.folder}/vars'/><source name='service.command.var.name' value='v'/>"
				+ "<source name='service.command.var.xpath' value=\"//header[@name='X-trace']/@value\"/></options>" + command("ping", "ping") + command("echo", "echo")
				+ command("other", "echo").replace("</test>", "<source name='service.command.header.file' value='${project.folder}/other.httpheader'/></test>")
				+ service("stop", "orders", "") + command("late", "echo");
		assertEquals("deploy= ping= echo= other= Stop orders= late=503", run(tmp.getRoot(), tests));
		// The echo log holding t-42 shows that the value from ping's header was stored and reused.
		assertTrue(Files.readString(tmp.getRoot().toPath().resolve("regressiontest/output/orders/localhost.echo.log")).contains("t-42"));
		// other's log holds its own header value.
		assertTrue(Files.readString(tmp.getRoot().toPath().resolve("regressiontest/output/orders/localhost.other.log")).contains("o-7"));
	}

	@Test
	public void keepsTheServiceTypeThatIsSet()
	{
		ServiceStartTest test = new ServiceStartTest();
		test.setServiceType("E2E Java Service");
		assertEquals("E2E Java Service", test.getServiceType());
	}

	private static String service(String type, String service, String more)
	{
		// The type is start or stop joined to 'service', for example startservice. The username
		// and the shared password are set here, and 'more' is appended after them, so it can
		// override them before the compare.
		return "<test type='" + type + "service'><source name='service.test.service' value='" + service + "'/><source name='service.test.port' value='" + standIn.consolePort
				+ "'/><source name='service.test.username' value='admin'/><source name='service.test.password' value='secret'/>" + more
				+ "<compare type='ServiceTestResultCompare'><option name='service.test.compare.test.file' file='${service.test.logfile}'/></compare></test>";
	}

	private static String command(String name, String request)
	{
		return "<test type='ServiceCommand' name='" + name + "'><source name='service.command.request.file' value='${project.folder}/" + request + ".xml'/></test>";
	}
}
