/*
 * Runs an XSLT transformation to capture the errors and warnings it raises, not its output. The
 * transformed result goes to an in-memory DOM that is never used. A handler registered on the
 * shared XSLTErrorHandler collects the messages and writes them to the destination file, which is
 * then compared with the reference.
 */
package ch.e2e.builder.compiler.build;

import ch.e2e.builder.base.error.AbstractErrorHandler;
import ch.e2e.builder.base.error.XSLTErrorHandler;

import java.io.File;

import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamSource;

public class XsltErrorTest extends AbstractXsltTest {

	@Override
	public void doTest() throws Exception {
		File sourceFile = getSource();
		File destinationErrorFile = getDestinationAndDelete();
		this.defineReferenceFileForComparison();
		Transformer transformer = getTransformer();

		DOMResult result = new DOMResult(null, "");
		StreamSource source = new StreamSource(sourceFile);
		
		// The handler must be registered before transform and is serialized before it is removed.
		// Finally the shared instance is cleared, so the next test starts without messages left
		// over from this one.
		errorHandler = new AbstractErrorHandler(destinationErrorFile) {			
		};
		XSLTErrorHandler.getInstance().addErrorHandler(errorHandler);
		transform(transformer, source, result);
		errorHandler.serialize(true);
		XSLTErrorHandler.getInstance().removeErrorHandler(errorHandler);
		XSLTErrorHandler.getInstance().clear();
	}

	@Override
	public String getRecommendedCompareType() {
		return "XmlCompare";
	}
}
