/*
 * Holds the folder that UML documents are read from, by default uml under the project folder, and
 * the work folder that output is written to.
 */
package ch.e2e.builder.compiler.document;

import java.io.File;

public class UmlDocumentCompilerSettings {

	private File umlSourceFolder;
	/**
	 * Stays null until setWorkFolder is called; Xmi2ExmiTask writes its .exmi files into this
	 * folder.
	 */
	private File workFolder;

	public UmlDocumentCompilerSettings(File projectFolder) {
		umlSourceFolder = new File(projectFolder, "uml");
	}

	public File getUmlSourceFolder() {
		return umlSourceFolder;
	}

	public void setUmlSourceFolder(File umlSourceFolder) {
		this.umlSourceFolder = umlSourceFolder;
	}

	public File getWorkFolder() {
		return workFolder;
	}

	public void setWorkFolder(File workFolder) {
		this.workFolder = workFolder;
	}
}
