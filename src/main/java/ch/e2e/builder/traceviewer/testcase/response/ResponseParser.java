/*
 * Turns trace XML documents into a UmlTree and builds a system info document that summarizes a
 * testcase run. For a synchronous testcase the trace is a single Trace element; for an
 * asynchronous one it is a single TraceLog element. Each stores its Version attribute in the
 * inherited serverVersion field and then passes the element to the inherited
 * createUmlTree(Element, TraceSettings). The synchronous system document also holds the SOAP
 * action and document style and is written to "system.info" in the trace folder; the asynchronous
 * one is returned to the caller.
 */
package ch.e2e.builder.traceviewer.testcase.response;

import ch.e2e.builder.trace.testcase.AbstractAsynchronousTestcase;
import ch.e2e.builder.trace.testcase.AbstractSynchronousTestcase;
import ch.e2e.builder.trace.testcase.TraceSettings;
import ch.e2e.builder.trace.testcase.response.AbstractResponseParser;
import ch.e2e.builder.trace.testcase.uml.UmlTree;
import ch.e2e.dom.DomUtilities;

import java.io.File;
import java.io.IOException;
import java.time.Instant;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ResponseParser extends AbstractResponseParser {

    @Override
    protected UmlTree createUmlTree(Document traceDocument, AbstractSynchronousTestcase testcase) {
        // Returns null when the document is null or does not contain exactly one Trace element; in
        // that case serverVersion is left unchanged.
        UmlTree umlTree = null;
        if (traceDocument != null) {
            TraceSettings traceSettings = testcase.getTraceSettings();
            // Called on the document element, the namespaced search covers its descendants only,
            // so a Trace element that is itself the root does not match.
            NodeList traces = traceDocument.getDocumentElement().getElementsByTagNameNS(BRIDGE_NAMESPACE, "Trace");
            if ((traces != null) && (traces.getLength() == 1)) {
                Element trace = (Element) traces.item(0);
                serverVersion = trace.getAttributeNS(BRIDGE_NAMESPACE, "Version");
                umlTree = createUmlTree(trace, traceSettings);
            }
        }
        return umlTree;
    }
    
    @Override
    protected UmlTree createUmlTree(Document traceDocument, AbstractAsynchronousTestcase testcase) {
        UmlTree umlTree = null;
        if (traceDocument != null) {
            // Called on the Document, the search also covers the document element itself.
            NodeList traces = traceDocument.getElementsByTagNameNS(BRIDGE_NAMESPACE, "TraceLog");
            if ((traces != null) && (traces.getLength() == 1)) {
                Element trace = (Element) traces.item(0);
                serverVersion = trace.getAttributeNS(BRIDGE_NAMESPACE, "Version");
                umlTree = createUmlTree(trace, testcase.getTraceSettings());
            } else {
                // Reset so that the system document reports "unknown" instead of a version kept
                // from an earlier parse.
                serverVersion = null;
            }
        }
        return umlTree;
    }

    /**
     * Writes the system info file for a synchronous run. The serverVersion parameter shadows the
     * field, so reassigning it below leaves the field unchanged.
     */
    @Override
    protected void createSystemDocument(AbstractSynchronousTestcase testcase, Instant runtime, String serverVersion, UmlTree umlTree) throws TransformerException, IOException {
        Document result = DomUtilities.newDocument("System");
        Element root = result.getDocumentElement();
        // Add the SOAPAction
        Element soapAction = result.createElement("soapAction");
        soapAction.appendChild(result.createTextNode(testcase.getSoapAction()));
        root.appendChild(soapAction);
        // Add the document style
        Element documentStyle = result.createElement("documentStyle");
        // Writes "rpc" for RPC encoding and "document" otherwise.
        documentStyle.appendChild(result.createTextNode(testcase.isRPCEncoding() ? "rpc" : "document"));
        root.appendChild(documentStyle);
        // Add the server version
        if ((serverVersion != null) && (VERSION_FINDER.reset(serverVersion).matches())) {
            serverVersion = VERSION_FINDER.group().replace('_', '.');
        } else {
            serverVersion = "unkown";
        }
        Element version = result.createElement("version");
        version.appendChild(result.createTextNode(serverVersion));
        root.appendChild(version);
        // Add when the test was executed and with which trace settings
        // The date last run the testcase
        Element lastRun = result.createElement("lastRun");
        Element date = result.createElement("date");
        // Instant.toString gives the run time in ISO-8601 form in UTC.
        date.appendChild(result.createTextNode(runtime.toString()));
        lastRun.appendChild(date);
        // The location the testcase was run
        Element location = result.createElement("location");
        location.appendChild(result.createTextNode(testcase.getLocation()));
        lastRun.appendChild(location);
        // The trace level
        Element trace = result.createElement("Trace");
        Element traceLevel = result.createElement("tracelevel");
        String traceLevelStr;
        // Three cases: tracing disabled gives "None"; enabled with a tree gives "Full" for the
        // Full level and "Moderate" for any other level; enabled without a tree gives "Compiled
        // without trace".
        if (!testcase.getTraceSettings().isEnabled()) {
            traceLevelStr = "None";
        } else if (umlTree != null) {
            traceLevelStr = testcase.getTraceSettings().getTraceLevel() == TraceSettings.TraceLevel.Full ? TraceSettings.TraceLevel.Full.toString() : TraceSettings.TraceLevel.Moderate.toString();
        } else {
            traceLevelStr = "Compiled without trace";
        }
        // The TraceError element is appended before tracelevel, so it comes first inside Trace.
        if (testcase.getTraceSettings().isEnabled() && (umlTree != null) && umlTree.hasTraceError()) {
            Element traceError = result.createElement("TraceError");
            traceError.appendChild(result.createTextNode(umlTree.getTraceError().getMessage()));
            trace.appendChild(traceError);
        }
        traceLevel.appendChild(result.createTextNode(traceLevelStr));
        trace.appendChild(traceLevel);
        lastRun.appendChild(trace);
        root.appendChild(lastRun);
        DomUtilities.serialize(new File(testcase.getTraceFolder(), "system.info"), result, false);
    }

    /**
     * Builds the same version, last-run and trace sections as the synchronous variant, without
     * soapAction or documentStyle, and returns the document instead of writing it.
     */
    @Override
    protected Document createSystemDocument(AbstractAsynchronousTestcase testcase, Instant runtime, String serverVersion, UmlTree umlTree) {
        Document result = DomUtilities.newDocument("System");
        Element root = result.getDocumentElement();
       // Add the server version
        if (serverVersion == null) {
            serverVersion = "unknown";
        } else {
            // Keeps the text after the first underscore and turns the remaining underscores into
            // dots: "V_7_2" gives index 1, substring "7_2", result "7.2". A version without an
            // underscore is written as it is.
            int index = serverVersion.indexOf('_');
            if (index != -1) {
                serverVersion = serverVersion.substring(index + 1).replace('_', '.');
            }
        }
        Element version = result.createElement("version");
        version.appendChild(result.createTextNode(serverVersion));
        root.appendChild(version);
        // Add when the test was executed and with which trace settings
        // The date last run the testcase
        Element lastRun = result.createElement("lastRun");
        Element date = result.createElement("date");
        date.appendChild(result.createTextNode(runtime.toString()));
        lastRun.appendChild(date);
        // The location the testcase was run
        Element location = result.createElement("location");
        location.appendChild(result.createTextNode(testcase.getLocation()));
        lastRun.appendChild(location);
        // The trace level
        Element trace = result.createElement("Trace");
        Element traceLevel = result.createElement("tracelevel");
        String traceLevelStr;
        if (!testcase.getTraceSettings().isEnabled()) {
            traceLevelStr = "None";
        } else if (umlTree != null) {
            traceLevelStr = testcase.getTraceSettings().getTraceLevel() == TraceSettings.TraceLevel.Full ? TraceSettings.TraceLevel.Full.toString() : TraceSettings.TraceLevel.Moderate.toString();
        } else {
            traceLevelStr = "Compiled without trace";
        }
        if (testcase.getTraceSettings().isEnabled() && (umlTree != null) && umlTree.hasTraceError()) {
            Element traceError = result.createElement("TraceError");
            traceError.appendChild(result.createTextNode(umlTree.getTraceError().getMessage()));
            trace.appendChild(traceError);
        }
        traceLevel.appendChild(result.createTextNode(traceLevelStr));
        trace.appendChild(traceLevel);
        lastRun.appendChild(trace);
        root.appendChild(lastRun);
        return result;
    }
    
}
