/*
 * Covers trace handling: reading and saving the synchronous testcase tree under testcases/,
 * writing system.info from a parsed response, comparing trace folders with TestcaseCompare inside
 * a suite, and moving or removing a reference through a compare's options. operation() lays out
 * one operation folder with its id file and template. trace() builds one trace folder with fixed
 * files and a response.log holding a given result. test() builds a WaitTask whose TestcaseCompare
 * checks a trace against ref.
 */
package ch.e2e.builder.traceviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.e2e.builder.base.project.E2EBuilderProject;
import ch.e2e.builder.regtest.RegTestRunner;
import ch.e2e.builder.trace.testcase.AbstractAsynchronousTestcase;
import ch.e2e.builder.trace.testcase.SynchronousTestcaseTemplate;
import ch.e2e.builder.trace.testcase.TraceSettings;
import ch.e2e.builder.traceviewer.execute.test.TestcaseCompare;
import ch.e2e.builder.traceviewer.testcase.SynchronousTestcase;
import ch.e2e.builder.traceviewer.testcase.SynchronousTestcaseRoot;
import ch.e2e.builder.traceviewer.testcase.response.ResponseParser;
import ch.e2e.dom.DomUtilities;
import ch.e2e.test.TestResult;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TraceTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File file(String path, String text) throws Exception
	{
		File file = new File(tmp.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
		return file;
	}

	private String read(String path) throws Exception
	{
		return Files.readString(new File(tmp.getRoot(), path).toPath());
	}

	private File operation() throws Exception
	{
		// Id files start with version=1 and map names to folder ids; here operation getOrder lives
		// in folder o1 of w1.
		file("testcases/w1/.synchronous.id", "version=1\ngetOrder=o1\n");
		return file("testcases/w1/o1/template.xml", "<operation name='getOrder' soapAction='urn:get' location='http://localhost/orders' style='document'"
				+ " trace='Full'><request><s:Envelope xmlns:s='urn:soap'><s:Body/></s:Envelope></request></operation>").getParentFile();
	}

	private File trace(String path, String result) throws Exception
	{
		for (String name : new String[] { "request", "request.log", "response", "system.info" })
		{
			file(path + "/" + name, "<a>" + name + "</a>");
		}
		// response.log carries the result, so traces can differ in a single value; the returned
		// folder holds five files.
		return file(path + "/response.log", "<log><result>" + result + "</result></log>").getParentFile();
	}

	@Test
	public void readsTreeAndSavesRequests() throws Exception
	{
		tmp.newFolder("testcases");
		E2EBuilderProject.setProjectFolderName(tmp.getRoot().getPath());
		SynchronousTestcaseRoot root = new SynchronousTestcaseRoot("testcases");
		// Opening the project writes an id file for the wsdl folders that holds only the version
		// line.
		root.projectChanged(new E2EBuilderProject());
		assertEquals("version=1\n", read("testcases/.wsdl.folder.ids"));
		file("testcases/.wsdl.folder.ids", "version=1\nOrders.wsdl=w1\nEmpty.wsdl=w2\n");
		// w2 holds no operations, and only Orders.wsdl is expected to be listed after refresh.
		file("testcases/w2/.synchronous.id", "version=1\n");
		new File(operation(), "case1").mkdir();
		new File(operation(), "case2").mkdir();
		root.refresh();
		assertEquals("[Orders.wsdl]", root.getAllExistingWsdlFolder().toString());
		assertEquals("[case1, case2]", root.get("Orders.wsdl").get("getOrder").getChildren().keySet().toString());
		// Saving writes each testcase's request from the operation template, so case2 gets the
		// template's envelope.
		root.saveTestcases();
		assertTrue(read("testcases/w1/o1/case2/request").contains("<s:Body/>"));
	}

	@Test
	public void writesSystemInfo() throws Exception
	{
		File operation = operation();
		// The trace Version 4_2_1 is expected in system.info as 4.2.1, together with values from
		// the template, the given run time and the trace error.
		new ResponseParser().parse(DomUtilities.parse(file("response", "<r xmlns:b='http://e2e.ch/bridge'><b:Trace b:Version='4_2_1'><c>"
				+ "<b:Error>boom</b:Error></c></b:Trace></r>"), true, false, false), new SynchronousTestcase("case1",
				new SynchronousTestcaseTemplate(new File(operation, "template.xml")), operation), Instant.parse("2024-01-02T03:04:05Z"));
		assertEquals("<System><soapAction>urn:get</soapAction><documentStyle>document</documentStyle><version>4.2.1</version><lastRun>"
				+ "<date>2024-01-02T03:04:05Z</date><location>http://localhost/orders</location><Trace><TraceError>boom</TraceError>"
				+ "<tracelevel>Full</tracelevel></Trace></lastRun></System>",
				read("testcases/w1/o1/case1/system.info").replaceFirst("<\\?.*?\\?>", ""));
		ResponseParser parser = new ResponseParser();
		AbstractAsynchronousTestcase asynchronous = new AbstractAsynchronousTestcase("http://localhost/orders", new TraceSettings(TraceSettings.TraceLevel.Full))
		{
		};
		// For TraceLog versions, the text after 'Bridge_' is kept with '_' turned into '.', so
		// Bridge_7_1 gives 7.1.
		for (String version : new String[] { "Bridge_7_1", "Bridge_8_0" })
		{
			Document system = parser.parse(DomUtilities.parse(file("async", "<r xmlns:b='http://e2e.ch/bridge'><b:TraceLog b:Version='" + version
					+ "'/></r>"), true, false, false), asynchronous, Instant.now());
			assertEquals(version.substring(7).replace('_', '.'), system.getElementsByTagName("version").item(0).getTextContent());
		}
	}

	private String test(String name, String trace)
	{
		// Only the test named notequal uses compareType notequal. trace is either a folder for
		// xml.compare.test.file or, when it starts with '<', a testcase element used in place of
		// that option.
		return "<test type='WaitTask' name='" + name + "'><source name='wait.task.interval' value='0'/><source name='trace.dir' value='${project.folder}/t1'/><compare type='TestcaseCompare' compareType='"
				+ (name.equals("notequal") ? name : "equal") + "'>" + (trace.startsWith("<") ? trace : "<option name='xml.compare.test.file' dir='" + trace + "'/>") + "<option name='xml.compare.reference.file' dir='${project.folder}/ref'/></compare></test>";
	}

	@Test
	public void comparesInSuite() throws Exception
	{
		trace("ref", "42");
		trace("t1", "42");
		// t3 lacks system.info, which the compare should report as missing.
		new File(trace("t3", "42"), "system.info").delete();
		String changed = trace("t2", "43").getPath();
		// The testcase element points at the operation's parent folder and names an operation,
		// which is looked up through the id files.
		String home = "<testcase name='case1' home='" + operation().getParent() + "' operation=";
		// An id file with version 2 makes the version test fail.
		file("testcases/w9/.synchronous.id", "version=2\n");
		trace("testcases/w1/o1/case1", "42");
		// changed differs in its result value. placeholder takes t1 from trace.dir and passes.
		// nosystem lacks a file. notequal passes because the traces differ. byid finds case1
		// through the id. noid names an unknown operation. version meets the wrong id file
		// version.
		file("regressiontest/testsuite/testsuite.xml", "<testsuite name='r'>"
				+ test("changed", changed) + test("placeholder", "${trace.dir}")
				+ test("nosystem", "${project.folder}/t3") + test("notequal", changed)
				+ test("byid", home + "'getOrder'/>") + test("noid", home + "'nope'/>")
				+ test("version", home.replace("w1", "w9") + "'x'/>") + "</testsuite>");
		RegTestRunner.runTests(new String[] { "-project", tmp.getRoot().getPath(), "-logfile", tmp.getRoot() + "/report.xml" });
		Document report = DomUtilities.parse(new File(tmp.getRoot(), "report.xml"), false, false, false);
		StringBuilder failed = new StringBuilder();
		NodeList errors = report.getElementsByTagName("error");
		for (int i = 0; i < errors.getLength(); i++)
		{
			failed.append(((Element) errors.item(i)).getAttribute("message")).append('|');
		}
		// The temporary root is cut from the messages, so they compare the same on any machine.
		assertEquals("The trace /t2 differs from the reference /ref.\nresponse.log /log/result[1]/text(): '43' instead of '42'|"
				+ "The trace /t3 differs from the reference /ref.\nMissing: /t3/system.info|ID for operation 'nope' does not exists|"
				+ "The id file /testcases/w9/.synchronous.id has version '2', expected '1'.|",
				failed.toString().replace(tmp.getRoot().getPath(), ""));
	}

	@Test
	public void movesReference() throws Exception
	{
		File trace = trace("t", "1");
		File ref = new File(tmp.getRoot(), "r/a");
		TestcaseCompare compare = new TestcaseCompare();
		compare.init(DomUtilities.parse(file("c.xml", "<compare name='c' compareType='notequal'><option name='xml.compare.test.file' dir='" + trace
				+ "'/><option name='xml.compare.reference.file' dir='" + ref + "'/><ignore element='x'/></compare>"), false, false, false).getDocumentElement());
		Element xml = DomUtilities.newDocument("s").getDocumentElement();
		// Writing, reading back and writing again must give equal elements that keep compareType.
		compare.toXml(xml);
		TestcaseCompare copy = new TestcaseCompare();
		copy.init((Element) xml.getFirstChild());
		copy.toXml(xml);
		assertTrue(xml.getFirstChild().isEqualNode(xml.getLastChild()) && ((Element) xml.getLastChild()).getAttribute("compareType").equals("notequal"));
		// test2Reference copies the trace into the reference, so the test data and the reference
		// data are then the same.
		compare.test2Reference(Map.of());
		TestResult result = compare.getTestResult(false, Map.of());
		assertEquals(result.getTestData(), result.getReferenceData());
		assertTrue(result.getTestData().contains("response.log:\n<log><result>1</result></log>"));
		File moved = new File(tmp.getRoot(), "r/b");
		// Setting the reference option to a new folder moves the files there and leaves the old
		// folder empty.
		compare.getOptions().get("xml.compare.reference.file").setValue(moved);
		assertTrue(new File(moved, "system.info").exists() && ref.list().length == 0);
		// removeReferenceData deletes the reference folder.
		compare.removeReferenceData(Map.of());
		assertFalse(moved.exists());
	}
}
