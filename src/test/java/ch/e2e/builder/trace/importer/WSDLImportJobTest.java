/*
 * Runs WSDLImportTest and Wsdl2SoapTest cases through RegTestRunner on a project holding copied
 * WSDL and expected-XML resources. run() copies the resources, also places shop.xml as
 * regressiontest/reference/shop.wsdl.xml, replaces $P with ${project.folder} in the tests, writes
 * the suite and returns the parsed report. error() reads one XPath below the named testcase.
 */
package ch.e2e.builder.trace.importer;

import static org.junit.Assert.assertEquals;

import ch.e2e.builder.ActivateSaxon;
import ch.e2e.builder.regtest.RegTestRunner;
import ch.e2e.dom.DomUtilities;

import java.io.File;
import java.nio.file.Files;

import javax.xml.xpath.XPathConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class WSDLImportJobTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void importsFolderAndFailsWithoutDocument() throws Exception
	{
		// The second test has no name and no testcases.document.file; it is reported under its
		// type name, as the lookup below shows.
		Document report = run("<test type='WSDLImportTest' name='all'><source name='wsdl.folder' value='$P'/><source name='testcases.document.file'"
				+ " value='$P/out.xml'/><compare type='XmlCompare' namespaceAware='true'><option name='xml.compare.test.file' file='$P/out.xml'/>"
				+ "<option name='xml.compare.reference.file' file='$P/all.xml'/></compare></test>"
				+ "<test type='WSDLImportTest'><source name='wsdl.folder' value='$P'/></test>");
		assertEquals("0", error(report, "all", "@errors"));
		assertEquals("The option testcases.document.file must be defined", error(report, "WSDLImportTest", "error/@message"));
	}

	@Test
	public void comparesTheDocumentOfOneFile() throws Exception
	{
		// shop names its reference file explicitly, while default gives none and relies on the
		// copy made in run().
		Document report = run("<test type='Wsdl2SoapTest' name='shop'><source name='wsdl2soap.test.wsdl.file' value='$P/shop.wsdl'/>"
				+ "<source name='wsdl2soap.test.testcases.document.file' value='$P/out/shop.xml'/><compare namespaceAware='true'>"
				+ "<option name='xml.compare.reference.file' file='$P/shop.xml'/></compare></test>"
				+ "<test type='Wsdl2SoapTest' name='default'><source name='wsdl2soap.test.wsdl.file' value='$P/shop.wsdl'/>"
				+ "<source name='wsdl2soap.test.testcases.document.file' value='$P/out/shop.xml'/><compare namespaceAware='true'/></test>");
		assertEquals("0", error(report, "shop", "@errors"));
		assertEquals("0", error(report, "default", "@errors"));
	}

	private static Object error(Document report, String test, String path) throws Exception
	{
		// With STRING, evaluate yields an empty string when nothing matches.
		return DomUtilities.evaluate(report, "//testcase[@name='" + test + "']/" + path, XPathConstants.STRING);
	}

	private Document run(String tests) throws Exception
	{
		File project = tmp.getRoot();
		for (String name : new String[] { "calc.wsdl", "shop.wsdl", "all.xml", "shop.xml" })
		{
			Files.copy(getClass().getResourceAsStream(name), new File(project, name).toPath());
		}
		File suite = new File(project, "regressiontest/testsuite/testsuite.xml");
		suite.getParentFile().mkdirs();
		new File(project, "regressiontest/reference").mkdirs();
		// regressiontest/reference/shop.wsdl.xml gives the test without a reference option a file
		// to compare with.
		Files.copy(new File(project, "shop.xml").toPath(), new File(project, "regressiontest/reference/shop.wsdl.xml").toPath());
		Files.writeString(suite.toPath(), "<testsuite name='r'>" + tests.replace("$P", "${project.folder}") + "</testsuite>");
		File report = new File(project, "report.xml");
		ActivateSaxon.activate();
		RegTestRunner.runTests(new String[] { "-project", project.getPath(), "-logfile", report.getPath() });
		return DomUtilities.parse(report, false, false, false);
	}
}
