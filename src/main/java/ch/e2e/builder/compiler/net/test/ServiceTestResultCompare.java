/*
 * Checks the result of a service test against an XML error list read from a configured file.
 * doTest fails with one ErrorDetail for each child of the Errorlist root, carrying that child's
 * code attribute. getTestResult pairs an empty Errorlist as the expected data with the serialized
 * file as the actual data. Options are written to XML under either an options element or a
 * ServiceTestResultCompare element through one shared helper.
 */
package ch.e2e.builder.compiler.net.test;

import ch.e2e.dom.DomUtilities;
import ch.e2e.test.AbstractResultCompare;
import ch.e2e.test.E2EAssert;
import ch.e2e.test.E2ETest;
import ch.e2e.test.ErrorDetail;
import ch.e2e.test.TestResult;
import ch.e2e.test.options.FileOption;
import ch.e2e.transformer.TransformerLoadException;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ServiceTestResultCompare extends AbstractResultCompare {

	public static final String KEY_OPTION_TEST_FILE = "service.test.compare.test.file";

	@Override
	public void doTest(E2ETest test) throws IOException, ParserConfigurationException, SAXException, TransformerException, TransformerLoadException, XPathExpressionException {
		// The file is resolved from the test's run properties, and a missing file fails the
		// assertion before any parsing happens.
		File testFile = (File) this.getOptionValue(KEY_OPTION_TEST_FILE, test.getRunProperties());
		E2ETest.assertTrue("File " + testFile.getAbsolutePath() + " does not exists.", testFile.exists());
		Document testDocument = getDocument(testFile);
		NodeList errorNodeList = (NodeList) DomUtilities.evaluate(testDocument, "/Errorlist/*", XPathConstants.NODESET);
		// Example: an Errorlist with two children produces two ErrorDetail entries and a single
		// failure; an empty Errorlist passes.
		if (errorNodeList.getLength() > 0) {
			ArrayList<ErrorDetail> errorList = new ArrayList<>();
			for (int i = 0; i < errorNodeList.getLength(); i++) {
				Node childNode = errorNodeList.item(i);
				// A child without a code attribute makes getNamedItem return null, so this line
				// throws.
				String code = childNode.getAttributes().getNamedItem("code").getTextContent();
				errorList.add(new ErrorDetail(code));
			}
			E2EAssert.fail("Deployment unsuccessful", errorList);
		}

	}

	@Override
	public TestResult getTestResult(boolean includeHiddenData, Map<String, String> properties) {
		Document testDocument = getTestDocument(properties);
		StringWriter testData = new StringWriter();
		if (testDocument != null) {
			try {
				DomUtilities.serialize(testData, testDocument, true);
			} catch (Exception e) {
				// the exception is ignored and we assume that the File is empty
			}
		}
		// The actual data stays an empty string when the file is null, cannot be parsed, or fails
		// to serialize.
		return new TestResult("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Errorlist/>", testData.toString());
	}

	@Override
	protected void createOptions() {
		// Registers the single option that doTest, getTestResult and toXml all read.
		addOption(KEY_OPTION_TEST_FILE, new FileOption("Test file", 0));
	}

	@Override
	public Element optionsToXml(boolean includeType, Document ownerDocument) {
		Element result = toXml(ownerDocument, "options");
		if (includeType) {
			result.setAttribute("type", getType().getName());
		}
		return result;
	}

	@Override
	public void toXml(Element parent) {
		Element result = toXml(parent.getOwnerDocument(), "ServiceTestResultCompare");
		parent.appendChild(result);
	}

	/**
	 * Writes the name attribute only when the name is non-empty, then lets the file option add
	 * itself to the element.
	 */
	private Element toXml(Document parent, String name) {
		Element result = parent.createElement(name);
		if ((getName() != null) && (getName().length() > 0)) {
			result.setAttribute("name", getName());
		}
		getOptions().get(KEY_OPTION_TEST_FILE).toXml(result);
		return result;
	}

	protected Document getTestDocument(Map<String, String> properties) {
		File testFile = (File) getOptionValue(KEY_OPTION_TEST_FILE, properties);
		return getDocument(testFile);
	}

	/**
	 * Returns null for a null file or for any parse failure, so callers must handle a missing
	 * document.
	 */
	private Document getDocument(File testFile) {
		Document document = null;
		try {
			if (testFile != null) {
				document = DomUtilities.parse(testFile, false, false, false);
			}
		} catch (Exception e) {
			// the exception is ignored and we assume that the File was empty
		}
		return document;
	}

}
