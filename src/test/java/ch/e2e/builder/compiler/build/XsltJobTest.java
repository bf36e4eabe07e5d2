/*
 * Runs XsltTest and XsltErrorTest cases through RegTestRunner with one shared stylesheet and
 * compares the error count of each testcase. The stylesheet emits an xsl:message when the root
 * element has an m attribute and raises an error named by an e attribute, so each input file picks
 * its outcome. run writes the stylesheet and the suite, runs them and parses the report, and write
 * places files under the temporary project.
 */
package ch.e2e.builder.compiler.build;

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

public class XsltJobTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * %s is the test type and %2$s the name, reused for the .in source, the out/ destination and
	 * the ref/ reference.
	 */
	private static final String TEST = "<test type='%s' name='%s'><source name='source' value='${project.folder}/%2$s.in'/>"
			+ "<source name='stylesheet' value='${project.folder}/s.xsl'/><source name='destination' value='${project.folder}/out/%2$s.xml'/>"
			+ "<source name='reference' value='${project.folder}/ref/%2$s.xml'/><compare/></test>";

	@Test
	public void xsltTestComparesOutputAndWarnings() throws Exception
	{
		write("clean.in", "<a/>");
		write("ref/clean.xml", "<a/>");
		for (String name : new String[] { "msg", "diff" })
		{
			write(name + ".in", "<a m='hi'/>");
			write("ref/" + name + ".xml", "<a m='hi'/>");
		}
		// A .warnings file next to the reference holds the expected messages; msg expects hi, the
		// message its input produces.
		write("ref/msg.xml.warnings", "<Errorlist><Warning code='XTMM9000' message='hi'/></Errorlist>");
		// diff expects ho while its input produces hi, so only this case should report one error.
		write("ref/diff.xml.warnings", "<Errorlist><Warning code='XTMM9000' message='ho'/></Errorlist>");
		Document report = run(String.format(TEST, "XsltTest", "clean") + String.format(TEST, "XsltTest", "msg") + String.format(TEST, "XsltTest", "diff"));
		// clean produces no message and has no warnings file, and still passes.
		assertEquals("0 0 1", errors(report, "clean") + " " + errors(report, "msg") + " " + errors(report, "diff"));
	}

	@Test
	public void xsltErrorTestWritesTheErrorCode() throws Exception
	{
		write("err.in", "<a e='E1'/>");
		// For XsltErrorTest the reference is an Errorlist with the raised code E1 and the message
		// bad, so the matching error counts as success.
		write("ref/err.xml", "<Errorlist><Error code='E1' message='bad'/></Errorlist>");
		assertEquals("0", errors(run(String.format(TEST, "XsltErrorTest", "err")), "err"));
	}

	private Document run(String tests) throws Exception
	{
		// When the root has an e attribute, error() raises a QName in urn:e whose local name is
		// that value; otherwise the input document is copied unchanged.
		write("s.xsl", "<xsl:stylesheet version='3.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'><xsl:template match='/'>"
				+ "<xsl:if test='*/@m'><xsl:message select='string(*/@m)'/></xsl:if>"
				+ "<xsl:sequence select=\"if (*/@e) then error(QName('urn:e', */@e), 'bad') else .\"/></xsl:template></xsl:stylesheet>");
		write("regressiontest/testsuite/testsuite.xml", "<testsuite name='regression'>" + tests + "</testsuite>");
		File report = new File(tmp.getRoot(), "report.xml");
		ActivateSaxon.activate();
		RegTestRunner.runTests(new String[] { "-project", tmp.getRoot().getPath(), "-logfile", report.getPath() });
		return DomUtilities.parse(report, false, false, false);
	}

	private static Object errors(Document report, String name) throws Exception
	{
		// Returns the errors attribute as a string, or an empty string when no testcase has that
		// name.
		return DomUtilities.evaluate(report, "//testcase[@name='" + name + "']/@errors", XPathConstants.STRING);
	}

	private void write(String name, String text) throws Exception
	{
		File file = new File(tmp.getRoot(), name);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
	}
}
