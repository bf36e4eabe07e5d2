/*
 * Represents one testcase of an operation, backed by a folder named after the testcase inside the
 * operation's folder. SOAP action, style, location and trace settings all come from the shared
 * SynchronousTestcaseTemplate. The request document is loaded lazily, either from the folder's
 * request file or copied from the template, then cached and written back by saveRequest.
 */
package ch.e2e.builder.trace.testcase;

import ch.e2e.dom.DomUtilities;

import java.io.File;

import org.w3c.dom.Document;

/**
 * A testcase of an operation: its folder below the operation's folder holds its request and, by
 * default, its trace.
 */
public abstract class AbstractSynchronousTestcase extends TestcaseObject implements Testcase {

    private final SynchronousTestcaseTemplate template;
    private File traceFolder;
    /**
     * Cached after the first getRequest; later changes to the request file on disk are not picked
     * up.
     */
    private Document request;

    protected AbstractSynchronousTestcase(String name, SynchronousTestcaseTemplate template, File home) {
        super(name, new File(home, name));
        this.template = template;
        // The trace folder starts as the testcase folder until setTraceFolder points it elsewhere.
        traceFolder = getHome();
    }

    public String getSoapAction() {
        return template.getSoapAction();
    }

    public boolean isRPCEncoding() {
        return template.isRPCEncoding();
    }

    public String getLocation() {
        return template.getLocation();
    }

    public TraceSettings getTraceSettings() {
        return template.getTraceSettings();
    }

    @Override
    public File getTraceFolder() {
        return traceFolder;
    }

    public void setTraceFolder(File traceFolder) {
        this.traceFolder = traceFolder;
    }

    /**
     * The request file of the testcase, or the template's request when it has none yet.
     */
    public Document getRequest() {
        if (request == null) {
            File file = new File(getHome(), "request");
            try {
                if (file.exists()) {
                    request = DomUtilities.parse(file, true, false, false);
                } else {
                    request = DomUtilities.newDocument("request");
                    // The new document's placeholder root is replaced by a deep copy of the
                    // template's envelope, so editing this request leaves the template unchanged.
                    request.replaceChild(request.importNode(template.getRequest(), true), request.getDocumentElement());
                }
            } catch (Exception e) {
                // Any read or import failure is rethrown unchecked with the testcase name added.
                throw new IllegalStateException("Could not read the request of " + getName() + ": " + e.getMessage(), e);
            }
        }
        return request;
    }

    public void saveRequest() {
        try {
            // Writes the cached request, or builds it first, to the request file; serialize
            // creates the testcase folder if needed.
            DomUtilities.serialize(new File(getHome(), "request"), getRequest(), true);
        } catch (Exception e) {
            throw new IllegalStateException("Could not save the request of " + getName() + ": " + e.getMessage(), e);
        }
    }
}
