/*
 * Reads template.xml once, keeps its root operation element, and answers every getter from that
 * element's attributes on each call. A missing attribute reads as an empty string, so a missing
 * style means document style and a missing trace means TraceLevel None.
 */
package ch.e2e.builder.trace.testcase;

import ch.e2e.dom.DomUtilities;

import java.io.File;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An operation as template.xml holds it: an operation element with name, soapAction, location,
 * style and trace, and the SOAP envelope in its request child.
 */
public class SynchronousTestcaseTemplate {

    private final Element operation;

    public SynchronousTestcaseTemplate(File templateFile) {
        try {
            operation = DomUtilities.parse(templateFile, true, false, false).getDocumentElement();
        } catch (Exception e) {
            // Any parse or I/O failure surfaces as an IllegalStateException naming the file's
            // absolute path.
            throw new IllegalStateException("Could not read the template " + templateFile.getAbsolutePath() + ": " + e.getMessage(), e);
        }
    }

    public String getName() {
        return operation.getAttribute("name");
    }

    public String getSoapAction() {
        return operation.getAttribute("soapAction");
    }

    public String getLocation() {
        return operation.getAttribute("location");
    }

    public boolean isRPCEncoding() {
        return operation.getAttribute("style").equals("rpc");
    }

    public TraceSettings getTraceSettings() {
        String trace = operation.getAttribute("trace");
        // A non-empty trace must match a constant exactly, Full, Moderate or None; any other text
        // makes valueOf throw IllegalArgumentException.
        return new TraceSettings(trace.isEmpty() ? TraceSettings.TraceLevel.None : TraceSettings.TraceLevel.valueOf(trace));
    }

    /**
     * The SOAP envelope of the request child, or null.
     */
    public Element getRequest() {
        // Takes the first element named request among all descendants in document order; the
        // envelope is its first element child, skipping whitespace text and comments.
        NodeList requests = operation.getElementsByTagName("request");
        Node envelope = requests.getLength() == 0 ? null : requests.item(0).getFirstChild();
        while (envelope != null && !(envelope instanceof Element)) {
            envelope = envelope.getNextSibling();
        }
        return (Element) envelope;
    }
}
