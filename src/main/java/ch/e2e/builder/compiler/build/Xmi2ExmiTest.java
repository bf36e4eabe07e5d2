/*
 * Converts every .xml and .xml.zip UML file from a source folder with an Xmi2ExmiTask, writing
 * into an emptied destination folder that an XML compare then checks. The compiler settings take
 * the project home found from the UML folder, the UML folder as source and the destination as work
 * folder. One shared UmlDocumentFactory serves all documents.
 */
package ch.e2e.builder.compiler.build;

import ch.e2e.builder.base.project.E2EBuilderProject;
import ch.e2e.builder.compiler.build.tasks.Xmi2ExmiTask;
import ch.e2e.builder.compiler.document.UmlDocument;
import ch.e2e.builder.compiler.document.UmlDocumentCompilerSettings;
import ch.e2e.builder.compiler.document.UmlDocumentFactory;
import ch.e2e.builder.compiler.tools.CompilerConstants;
import ch.e2e.io.FileUtilities;
import ch.e2e.test.E2ETest;

import java.io.File;
import java.io.FileFilter;

public class Xmi2ExmiTest extends E2ETest {
	
	@Override
	public void doTest() throws Exception {
		File umlFolder = (File) getSource("umlFolder").getValue();
		assertTrue("Uml directory '" + umlFolder.getAbsolutePath() + "' does not exists", umlFolder.exists());
		// The "uml" project value is set before any document is built, so the compiler run sees
		// the folder under test.
		CompilerConstants.setProjectValue("uml", umlFolder.getAbsolutePath());
		buildXmi2Exmi(umlFolder);
	}

	@Override
	public String getRecommendedCompareType() {
		return "XmlCompare";
	}

	private void buildXmi2Exmi(File umlFolder) {
		FileFilter filter = new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.getName().endsWith(".xml") || file.getName().endsWith(".xml.zip");
			}
		};
		File[] umlFiles = FileUtilities.getFileList(umlFolder, filter, true);
		// An empty file list fails the test at once instead of passing with no output.
		assertFalse("No source files found.", umlFiles.length == 0);
		File destination = (File) getSource("destination").getValue();
		// The old destination is removed and recreated so output from a previous run cannot reach
		// the comparison.
		FileUtilities.silentDeleteDirectory(destination);
		destination.mkdirs();
		File projectFolder = new File(E2EBuilderProject.locateProjectHome(umlFolder));
		UmlDocumentCompilerSettings settings = new UmlDocumentCompilerSettings(projectFolder);
		settings.setUmlSourceFolder(umlFolder);
		settings.setWorkFolder(destination);
		UmlDocumentFactory factory = new UmlDocumentFactory(settings);
		for (File umlFile: umlFiles) {
			// The document name is the path relative to the UML folder with separators turned into
			// dots, so a file at sub/model.xml is named sub.model.xml.
			UmlDocument document = new UmlDocument(umlFile, FileUtilities.getRelativePath(umlFile, umlFolder).replace(File.separatorChar, '.'), factory);
			// Each file gets its own task. A build error in one file is caught below, so the
			// remaining files are still converted.
			Xmi2ExmiTask task = new Xmi2ExmiTask();
			task.setUmlDocument(document);
			try {
				task.execute();
			}
			catch (BuildErrorException e) {
				// build errors are reported through the task's output and do not stop the test
			}
		}
	}
}
