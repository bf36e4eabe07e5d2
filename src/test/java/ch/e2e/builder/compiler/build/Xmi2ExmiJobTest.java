/*
 * Checks that an Xmi2ExmiTest converts the XML documents under a source folder into .exmi files in
 * its destination, and that a source folder holding no document fails. The project gets a good
 * file, an unparseable one, a zipped one in a subfolder and a stale output file. Then a two-test
 * suite is written, RegTestRunner runs it, and the report and output folder are inspected.
 */
package ch.e2e.builder.compiler.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.e2e.builder.ActivateSaxon;
import ch.e2e.builder.regtest.RegTestRunner;
import ch.e2e.dom.DomUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.xpath.XPathConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class Xmi2ExmiJobTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Arguments are the test name, the source folder under the project and extra XML; %1$s reuses
	 * the name, so output goes to out/<name>.
	 */
	private static final String TEST = "<test type='Xmi2ExmiTest' name='%s'><source name='umlFolder' value='${project.folder}/%s'/>"
			+ "<source name='destination' value='${project.folder}/out/%1$s'/>%s</test>";

	@Test
	public void writesExmiOfEachDocumentAndFailsWithoutAny() throws Exception
	{
		File project = tmp.getRoot();
		write(new File(project, "uml/a.xml"), "<a x='1'><b>t</b></a>");
		// Despite this unclosed element, the convert test is still expected to report zero errors.
		write(new File(project, "uml/bad.xml"), "<a>");
		write(new File(project, "ref.xml"), "<a x='1'><b>t</b></a>");
		// Placed in the destination beforehand; the assertions expect it to be gone after the run.
		write(new File(project, "out/convert/stale.exmi"), "<old/>");
		new File(project, "empty").mkdirs();
		new File(project, "uml/sub").mkdirs();
		// b.xml inside uml/sub/b.xml.zip is expected as out/convert/sub.b.exmi, the subfolder name
		// joined to the file name with a dot.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(project, "uml/sub/b.xml.zip"))))
		{
			zip.putNextEntry(new ZipEntry("b.xml"));
			zip.write("<b/>".getBytes("UTF-8"));
		}
		// a.exmi is compared with ref.xml, whose content is the same as a.xml.
		String compare = "<compare type='XmlCompare'><option name='xml.compare.test.file' file='${project.folder}/out/convert/a.exmi'/>"
				+ "<option name='xml.compare.reference.file' file='${project.folder}/ref.xml'/></compare>";
		write(new File(project, "regressiontest/testsuite/testsuite.xml"), "<testsuite name='regression'>"
				+ String.format(TEST, "convert", "uml", compare) + String.format(TEST, "empty", "empty", "") + "</testsuite>");
		File report = new File(project, "report.xml");
		ActivateSaxon.activate();
		RegTestRunner.runTests(new String[] { "-project", project.getPath(), "-logfile", report.getPath() });
		Document result = DomUtilities.parse(report, false, false, false);
		assertEquals("0", DomUtilities.evaluate(result, "//testcase[@name='convert']/@errors", XPathConstants.STRING));
		assertTrue(new File(project, "out/convert/sub.b.exmi").isFile());
		assertFalse(new File(project, "out/convert/stale.exmi").exists());
		// The folder named empty holds no documents and yields exactly this error message.
		assertEquals("No source files found.", DomUtilities.evaluate(result, "//testcase[@name='empty']/error/@message", XPathConstants.STRING));
	}

	private static void write(File file, String text) throws Exception
	{
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
	}
}
