package ch.e2e.builder.traceviewer.execute.test;

import ch.e2e.test.TestDocumentPreprocessor;
import ch.e2e.test.TestResult;
import ch.e2e.test.XMLCompare;
import ch.e2e.transformer.TransformerLoadException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * Compares a log file of a trace with the one of its reference, as XML documents.
 */
public class LogfileCompare {
	private final File testFile;
	private final File referenceFile;
	private final TestDocumentPreprocessor preprocessor;
	private boolean namespaceAware;
	private boolean validate;
	private boolean schemaValidation;

	public LogfileCompare(File testFile, File referenceFile, TestDocumentPreprocessor preprocessor) {
		this.testFile = testFile;
		this.referenceFile = referenceFile;
		this.preprocessor = preprocessor;
	}

	public void setNamespaceAware(boolean namespaceAware) {
		this.namespaceAware = namespaceAware;
	}

	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	public void setSchemaValidation(boolean schemaValidation) {
		this.schemaValidation = schemaValidation;
	}

	/**
	 * Adds each difference, named after the log file, to diff. An enabled preprocessor transforms
	 * both files into &lt;name&gt;.test and &lt;name&gt;.reference in its log folder first.
	 */
	public void compare(TestcaseDifference diff, List<String> ignoredAttributes, List<String> ignoredElements)
			throws IOException, ParserConfigurationException, SAXException, TransformerException, TransformerLoadException {
		File test = testFile;
		File reference = referenceFile;
		if (preprocessor != null && preprocessor.isEnabled()) {
			test = preprocessor.preprocess(testFile, testFile.getName() + ".test");
			reference = preprocessor.preprocess(referenceFile, referenceFile.getName() + ".reference");
		}
		for (String difference : XMLCompare.compare(test, reference, namespaceAware, validate, schemaValidation, ignoredElements, ignoredAttributes))
			diff.addDifference(testFile.getName() + " " + difference);
	}

	/**
	 * Appends the reference and the test document as text; a missing file gives an empty text.
	 */
	public void appendResultDocuments(TestResult result, boolean includeHiddenData, List<String> ignoredElements, List<String> ignoredAttributes) {
		result.append(read(referenceFile), read(testFile));
	}

	private static String read(File file) {
		try {
			return Files.readString(file.toPath());
		} catch (IOException e) {
			return "";
		}
	}
}
