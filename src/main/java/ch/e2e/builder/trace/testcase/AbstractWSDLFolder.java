/*
 * Loads one WSDL's operations from its id file: each mapped folder that contains template.xml
 * becomes a testcase folder built by the subclass, and folders without one are skipped.
 * reloadChildren clears the children and reads them again the same way.
 */
package ch.e2e.builder.trace.testcase;

import ch.e2e.builder.base.io.UniqueIdService;
import ch.e2e.builder.base.io.WrongIDFileVersionException;
import ch.e2e.io.FilesNotDeletedException;

import java.io.File;
import java.util.Map;

/**
 * The operations of a WSDL file: its id file maps each operation to a folder with a template.xml.
 */
public abstract class AbstractWSDLFolder extends TestcaseObject {

    protected AbstractWSDLFolder(String name, File home, File idFile) {
        super(name, home);
        try {
            readChildren(idFile);
        } catch (WrongIDFileVersionException e) {
            // A wrong id file version is only reported on standard error, so construction succeeds
            // with no children.
            System.err.println(e.getMessage());
        }
    }

    public abstract AbstractTestcaseFolder createTestcaseFolder(SynchronousTestcaseTemplate template, File templateFolder);

    public abstract String getModuleName();

    public abstract String getMessageView();

    public void reloadChildren(File idFile) throws FilesNotDeletedException, WrongIDFileVersionException {
        // Children are cleared before rereading, so a version error leaves the folder empty.
        clear();
        readChildren(idFile);
    }

    private void readChildren(File idFile) throws WrongIDFileVersionException {
        for (Map.Entry<String, String> operation : UniqueIdService.loadUniqueIds(idFile).entrySet()) {
            // The map value is a folder name relative to home; a value op1 looks for
            // home/op1/template.xml.
            File folder = new File(getHome(), operation.getValue());
            File template = new File(folder, "template.xml");
            if (template.exists()) {
                add(createTestcaseFolder(new SynchronousTestcaseTemplate(template), folder));
            }
        }
    }
}
