/*
 * Transforms a source file with an XSLT into a destination file for an XML compare and checks the
 * warnings raised against a control file. A handler registered on the shared XSLTErrorHandler
 * collects the warnings during the transform. It is removed and the shared instance is cleared
 * before the check, so the next test does not inherit it.
 */
package ch.e2e.builder.compiler.build;

import ch.e2e.builder.base.error.AbstractErrorHandler;
import ch.e2e.builder.base.error.XSLTErrorHandler;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.SAXException;

public class XsltTest extends AbstractXsltTest {

	@Override
	public void doTest() throws Exception {
		File sourceFile = getSource();
		File destinationFile = getDestinationAndDelete();
		this.defineReferenceFileForComparison();
		File warningControlFile = getWarningControl();
		Transformer transformer = getTransformer();
		StreamResult result = new StreamResult(destinationFile);
		StreamSource source = new StreamSource(sourceFile);
		File warningFile = getWarningDestinationAndDelete();
		errorHandler = new AbstractErrorHandler(warningFile) {
		};
		XSLTErrorHandler.getInstance().addErrorHandler(errorHandler);
		transform(transformer, source, result);
		XSLTErrorHandler.getInstance().removeErrorHandler(errorHandler);
		XSLTErrorHandler.getInstance().clear();
		// The check runs only after the handler has been unregistered, so nothing more is added to
		// it while it is serialized.
		assertWarningEqual(errorHandler, warningFile, warningControlFile);
	}

	@Override
	public String getRecommendedCompareType() {
		return "XmlCompare";
	}
	
	/**
	 * Returns normally in two cases: when there were no messages and no control file exists, or
	 * when the written warning file equals the control file. Messages are serialized to the
	 * warning file only when at least one occurred. A control file without any messages fails the
	 * test.
	 */
	private void assertWarningEqual(AbstractErrorHandler warningHandler, File warningFile, File controlFile) throws TransformerException, IOException, ParserConfigurationException, SAXException {
		if (warningHandler.getErrorAndWarningCount() > 0) {
			warningHandler.serialize(false);
			this.assertEqual(controlFile, warningFile);
		}
		else if (controlFile.exists()) {
			this.fail(" missing error or warning (the control file " + controlFile.getAbsolutePath() + " exists but we have no error or warning)");
		}
	}
}
