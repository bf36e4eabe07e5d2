package ch.e2e.builder.compiler.net;

import ch.e2e.dom.DomUtilities;
import ch.e2e.resource.Properties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Variables of the service commands, kept as name=value lines in the store file.
 */
public class VariableStore {
	private final File storeFile;
	private final Properties variables;

	public VariableStore(File storeFile) throws IOException {
		this.storeFile = storeFile;
		variables = storeFile != null && storeFile.exists() ? new Properties(storeFile) : new Properties();
	}

	/**
	 * Replaces each ${name} of a stored variable by its value; other placeholders stay.
	 */
	public String expandVariables(String text) {
		for (String name : variables.stringPropertyNames()) {
			text = text.replace("${" + name + "}", variables.getProperty(name));
		}
		return text;
	}

	/**
	 * Stores the XPath's value in the answer document under the name and saves the store; does
	 * nothing without a store file, XPath or name.
	 */
	public void extractVariableValue(String xPath, String variableName, InputStream response) throws IOException, ParserConfigurationException, SAXException, XPathExpressionException {
		if (storeFile == null || xPath == null || variableName == null) {
			return;
		}
		Document answer = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(response);
		String value = (String) DomUtilities.evaluate(answer, xPath, XPathConstants.STRING);
		variables.setProperty(variableName, value);
		storeFile.getAbsoluteFile().getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(storeFile)) {
			variables.store(out, null);
		}
	}
}
