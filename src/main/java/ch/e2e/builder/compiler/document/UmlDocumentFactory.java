/*
 * Finds the UML documents under the settings' source folder and creates a UmlDocument for each
 * one, sharing this factory and its settings.
 */
package ch.e2e.builder.compiler.document;

import ch.e2e.io.FileUtilities;

import java.io.File;

public class UmlDocumentFactory {

	private final UmlDocumentCompilerSettings settings;

	public UmlDocumentFactory(UmlDocumentCompilerSettings settings) {
		this.settings = settings;
	}

	public UmlDocumentCompilerSettings getSettings() {
		return settings;
	}

	/**
	 * Every .xml and .xml.zip document below the source folder, named by its relative path with dots.
	 */
	public UmlDocument[] getAllDocuments() {
		File folder = settings.getUmlSourceFolder();
		// Only the file name is tested, so a.xml.zip matches through its ".xml.zip" ending.
		File[] files = FileUtilities.getFileList(folder, file -> file.getName().endsWith(".xml") || file.getName().endsWith(".xml.zip"), true);
		UmlDocument[] documents = new UmlDocument[files.length];
		for (int i = 0; i < files.length; i++) {
			// For source folder uml and the file uml/orders/main.xml.zip the name is
			// "orders.main.xml.zip"; the documents keep the order of the file list.
			documents[i] = new UmlDocument(files[i], FileUtilities.getRelativePath(files[i], folder).replace(File.separatorChar, '.'), this);
		}
		return documents;
	}
}
