/*
 * Ties the abstract WSDL folder to the trace viewer: it creates TestcaseFolder children and
 * returns the module name "tracer" and the message view title "Trace Analyzer Messages".
 */
package ch.e2e.builder.traceviewer.testcase;

import ch.e2e.builder.trace.testcase.AbstractTestcaseFolder;
import ch.e2e.builder.trace.testcase.AbstractWSDLFolder;
import ch.e2e.builder.trace.testcase.SynchronousTestcaseTemplate;

import java.io.File;

public class WSDLFolder extends AbstractWSDLFolder {

    /**
     * Uses ".synchronous.id" inside home as the id file, the same name SynchronousTestcaseRoot
     * checks before it creates a folder.
     */
    public WSDLFolder(String name, File home) {
        this(name, home, new File(home, ".synchronous.id"));
    }

    public WSDLFolder(String name, File home, File idFile) {
        super(name, home, idFile);
    }

    @Override
    public AbstractTestcaseFolder createTestcaseFolder(SynchronousTestcaseTemplate template, File templateFolder) {
        return new TestcaseFolder(template, templateFolder);
    }

    @Override
    public String getModuleName() {
        return "tracer";
    }
    
    @Override
    public String getMessageView() {
        return "Trace Analyzer Messages";
    }
    
}
