/*
 * Gives XSLT regression tests their files and a common flow: a stylesheet from the "stylesheet"
 * option, the "source" input, a "destination" output and a "reference" to compare against. Errors
 * and xsl:message output during the transform go to the shared XSLTErrorHandler, which passes them
 * to its registered error handlers. Warning files sit next to the destination and the reference,
 * with ".warnings" appended to their names.
 */
package ch.e2e.builder.compiler.build;

import ch.e2e.builder.base.error.AbstractErrorHandler;
import ch.e2e.builder.base.error.XSLTErrorHandler;
import ch.e2e.test.CompareFile;
import ch.e2e.test.E2ETest;
import ch.e2e.test.ResultCompare;
import ch.e2e.test.XMLCompare;
import ch.e2e.test.options.CompareFileOption;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.jaxp.TransformerImpl;

import org.xml.sax.SAXException;

/**
 * Base of the tests that transform the source "source" with the stylesheet "stylesheet" into
 * "destination", which is compared with "reference".
 */
public abstract class AbstractXsltTest extends E2ETest {
	protected AbstractErrorHandler errorHandler;

	private File getFile(String sourceName) {
		// The option under that name must hold a File; any other value makes the cast throw
		// ClassCastException.
		return (File) getSource(sourceName).getValue();
	}

	protected File getSource() {
		return getFile("source");
	}

	protected File getDestinationAndDelete() {
		// The old output is removed so that a transform which writes nothing cannot pass by
		// comparing a file left over from an earlier run; the parent folders are created so the
		// transform can write the new file.
		File destination = getFile("destination");
		destination.delete();
		destination.getAbsoluteFile().getParentFile().mkdirs();
		return destination;
	}

	protected File getWarningDestinationAndDelete() {
		// For a destination out/a.xml the warnings file is out/a.xml.warnings.
		File warnings = new File(getFile("destination").getPath() + ".warnings");
		warnings.delete();
		return warnings;
	}

	protected File getWarningControl() {
		return new File(getFile("reference").getPath() + ".warnings");
	}

	/**
	 * Points each XML compare of this test at the destination and the reference.
	 */
	protected void defineReferenceFileForComparison() {
		for (ResultCompare compare : getResult().getResultCompares()) {
			if (compare instanceof XMLCompare) {
				((CompareFileOption) compare.getOptions().get(XMLCompare.KEY_OPTION_TEST_FILE)).setValue(new CompareFile(getFile("destination")));
				((CompareFileOption) compare.getOptions().get(XMLCompare.KEY_OPTION_REFERENCE_FILE)).setValue(new CompareFile(getFile("reference")));
			}
		}
	}

	protected Transformer getTransformer() throws TransformerException {
		// The cast below needs Saxon's JAXP factory, for example after ActivateSaxon.activate();
		// with any other TransformerFactory it throws ClassCastException.
		Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(getFile("stylesheet")));
		transformer.setErrorListener(XSLTErrorHandler.getInstance());
		((TransformerImpl) transformer).getUnderlyingXsltTransformer().setMessageHandler(XSLTErrorHandler.getInstance()::message);
		return transformer;
	}

	protected void transform(Transformer transformer, Source source, Result result) {
		try {
			// If the transform fails, the destination may be missing or incomplete, and the later
			// comparison then reports it.
			transformer.transform(source, result);
		}
		catch (TransformerException e) {
			// reported to the error handlers already
		}
	}

	protected void assertEqual(File control, File test) throws IOException, ParserConfigurationException, SAXException {
		// A missing control file fails here with its own message instead of failing inside the
		// comparison.
		assertTrue("The control file " + control + " does not exist.", control.exists());
		List<String> differences = XMLCompare.compare(test, control, false, false, false, Collections.emptyList(), Collections.emptyList());
		// All differences are joined by "; " into the one failure message.
		assertTrue(test + " differs from " + control + ": " + String.join("; ", differences), differences.isEmpty());
	}
}
