package ch.e2e.builder.trace.testcase.response;

import ch.e2e.builder.trace.testcase.AbstractAsynchronousTestcase;
import ch.e2e.builder.trace.testcase.AbstractSynchronousTestcase;
import ch.e2e.builder.trace.testcase.TraceSettings;
import ch.e2e.builder.trace.testcase.uml.UmlTree;

import java.io.IOException;
import java.time.Instant;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the trace of a response into a UML tree and records the run in a System document. The
 * trace's error is its first Error element of the bridge namespace.
 */
public abstract class AbstractResponseParser {

    public static final String BRIDGE_NAMESPACE = "http://e2e.ch/bridge";

    /**
     * A server version such as 4_2_1 or 4.2.1.
     */
    protected final Matcher VERSION_FINDER = Pattern.compile("\\d+([._]\\d+)*").matcher("");

    protected String serverVersion;

    /**
     * Writes system.info into the testcase's trace folder and returns the trace's tree, or null.
     */
    public UmlTree parse(Document response, AbstractSynchronousTestcase testcase, Instant runtime) throws TransformerException, IOException {
        UmlTree umlTree = createUmlTree(response, testcase);
        createSystemDocument(testcase, runtime, serverVersion, umlTree);
        return umlTree;
    }

    /**
     * Returns the System document of the run.
     */
    public Document parse(Document response, AbstractAsynchronousTestcase testcase, Instant runtime) {
        UmlTree umlTree = createUmlTree(response, testcase);
        return createSystemDocument(testcase, runtime, serverVersion, umlTree);
    }

    protected abstract UmlTree createUmlTree(Document traceDocument, AbstractSynchronousTestcase testcase);

    protected abstract UmlTree createUmlTree(Document traceDocument, AbstractAsynchronousTestcase testcase);

    protected UmlTree createUmlTree(Element trace, TraceSettings traceSettings) {
        NodeList errors = trace.getElementsByTagNameNS(BRIDGE_NAMESPACE, "Error");
        return new UmlTree(errors.getLength() == 0 ? null : new Exception(errors.item(0).getTextContent().trim()));
    }

    protected abstract void createSystemDocument(AbstractSynchronousTestcase testcase, Instant runtime, String serverVersion, UmlTree umlTree)
            throws TransformerException, IOException;

    protected abstract Document createSystemDocument(AbstractAsynchronousTestcase testcase, Instant runtime, String serverVersion, UmlTree umlTree);
}
