/*
 * Pairs a UML source file with its dotted document name and the factory that found it. The
 * descriptor sits next to the file, with ".descriptor" appended to its path.
 */
package ch.e2e.builder.compiler.document;

import ch.e2e.builder.compiler.descriptor.Descriptor;

import java.io.File;

public class UmlDocument {

	private final File umlFile;
	private final String documentName;
	private final UmlDocumentFactory factory;

	public UmlDocument(File umlFile, String documentName, UmlDocumentFactory factory) {
		this.umlFile = umlFile;
		this.documentName = documentName;
		this.factory = factory;
	}

	public File getUmlFile() {
		return umlFile;
	}

	public String getDocumentName() {
		return documentName;
	}

	public UmlDocumentFactory getFactory() {
		return factory;
	}

	public boolean hasDescriptor() {
		return getDescriptorFile().isFile();
	}

	public Descriptor getDescriptor() {
		// Parses the file again on each call and throws IllegalStateException when it cannot be
		// read, so check hasDescriptor first.
		return new Descriptor(getDescriptorFile());
	}

	private File getDescriptorFile() {
		return new File(umlFile.getPath() + ".descriptor");
	}
}
