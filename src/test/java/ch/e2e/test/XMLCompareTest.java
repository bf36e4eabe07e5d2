/*
 * Runs a regression suite of WaitTask tests with XML comparisons against files in a temporary
 * project folder, then checks the report that suite writes. It writes an output file, reference
 * files, a stylesheet and testsuite.xml, activates Saxon and runs RegTestRunner with the folder as
 * project and a report file as log. It then searches the report text for passing test cases,
 * difference messages and the error count.
 */
package ch.e2e.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.e2e.builder.ActivateSaxon;
import ch.e2e.builder.regtest.RegTestRunner;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLCompareTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private void write(String path, String text) throws Exception
	{
		File file = new File(folder.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
	}

	/**
	 * The compare argument is pasted right after type=', so it must close that attribute and the
	 * compare start tag itself, as in XmlCompare'>, and may add ignore or option children after
	 * it.
	 */
	private static String test(String name, String reference, String compare)
	{
		return "<test type='WaitTask' name='" + name + "'><source name='wait.task.interval' value='0'/><compare type='" + compare
				+ "<option name='xml.compare.test.file' file='${project.folder}/out.xml'/>"
				+ "<option name='xml.compare.reference.file' file='${project.folder}/" + reference + "'/></compare></test>";
	}

	@Test
	public void compares() throws Exception
	{
		write("out.xml", "<r><a id='1' t='x'>hello</a><stamp>2026</stamp><b/></r>");
		write("same.xml", "<r>\n <a t='x' id='1'> hello </a>\n <stamp>2026</stamp>\n <b></b>\n</r>");
		write("changed.xml", "<r><a id='1' t='y'>hello</a><stamp>2020</stamp><b/></r>");
		// Identity copy that drops stamp elements and t attributes, so the preprocessed test sees
		// both files alike.
		write("drop.xsl", "<xsl:stylesheet version='2.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
				+ "<xsl:template match='@*|node()'><xsl:copy><xsl:apply-templates select='@*|node()'/></xsl:copy></xsl:template>"
				+ "<xsl:template match='stamp|@t'/></xsl:stylesheet>");
		write("regressiontest/testsuite/testsuite.xml", "<testsuite name='r'>"
				+ test("equal", "same.xml", "XmlCompare' compareType='equal'>")
				+ test("changed", "changed.xml", "XMLCompare'>")
				+ test("ignored", "changed.xml", "XmlCompare'><ignore attribute='t'/><ignore element='stamp'/>")
				+ test("notequal", "changed.xml", "XmlCompare' compareType='notequal'>")
				+ test("notequalSame", "same.xml", "XmlCompare' compareType='notequal'>")
				+ test("missing", "none.xml", "XmlCompare'>")
				+ test("preprocessed", "changed.xml", "XmlCompare'><option name='xml.compare.preprocessor' value='${project.folder}/drop.xsl'/>")
				+ "</testsuite>");
		File report = folder.newFile("report.xml");
		ActivateSaxon.activate();
		RegTestRunner.runTests(new String[] { "-project", folder.getRoot().getPath(), "-logfile", report.getPath() });
		// Strips the time attributes so the exact testcase strings below match whatever the run
		// time was.
		String xml = Files.readString(report.toPath()).replaceAll("time=\"[0-9.]+\"", "");
		for (String passed : new String[] { "equal", "ignored", "notequal", "preprocessed" })
		{
			assertTrue(passed, xml.contains("<testcase errors=\"0\" name=\"" + passed + "\" />"));
		}
		assertTrue(xml, xml.contains("/r/a[1]/@t: 'x' instead of 'y'; /r/stamp[2]/text(): '2026' instead of '2020'"));
		assertTrue(xml, xml.contains(" equals "));
		assertTrue(xml, xml.contains("Reference file " + new File(folder.getRoot(), "none.xml") + " does not exist."));
		// Splitting on the marker and subtracting one counts the errors: changed, notequalSame and
		// missing.
		assertEquals(3, xml.split("<error ").length - 1);
	}
}
