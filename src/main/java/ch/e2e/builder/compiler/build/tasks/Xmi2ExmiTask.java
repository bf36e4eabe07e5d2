package ch.e2e.builder.compiler.build.tasks;

import ch.e2e.builder.compiler.build.BuildErrorException;
import ch.e2e.builder.compiler.document.UmlDocument;
import ch.e2e.dom.DomUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Stand-in for the model compiler, which cannot be had: it only parses each UML document (a .xml.zip
 * holds one XML entry) and writes it, re-serialized, into the work folder as &lt;document name&gt;.exmi.
 */
public class Xmi2ExmiTask {

	private UmlDocument umlDocument;

	public void setUmlDocument(UmlDocument umlDocument) {
		this.umlDocument = umlDocument;
	}

	public void execute() {
		File file = umlDocument.getUmlFile();
		String name = umlDocument.getDocumentName().replaceFirst("\\.xml(\\.zip)?$", "") + ".exmi";
		try (InputStream in = new FileInputStream(file)) {
			InputStream xml = in;
			if (file.getName().endsWith(".zip")) {
				xml = new ZipInputStream(in);
				((ZipInputStream) xml).getNextEntry();
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());
			Document document = builder.parse(xml);
			DomUtilities.serialize(new File(umlDocument.getFactory().getSettings().getWorkFolder(), name), document, false);
		}
		catch (Exception e) {
			System.err.println("Build error in " + file.getPath() + ": " + e.getMessage());
			throw new BuildErrorException(e.getMessage(), e);
		}
	}
}
