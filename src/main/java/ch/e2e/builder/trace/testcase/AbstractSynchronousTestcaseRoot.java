/*
 * Tops the testcase tree, and subclasses supply the WSDL folders and react to project changes. Its
 * home is derived from the project folder name on each call rather than stored. getAllTestcases
 * collects the Testcase nodes by depth-first recursion over the children maps.
 */
package ch.e2e.builder.trace.testcase;

import ch.e2e.builder.base.io.UniqueIdService;
import ch.e2e.builder.base.project.E2EBuilderProject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The root of the synchronous testcases, at &lt;project folder&gt;/&lt;name&gt;.
 */
public abstract class AbstractSynchronousTestcaseRoot extends TestcaseObject {

    protected AbstractSynchronousTestcaseRoot(String name) {
        super(name, null);
    }

    public abstract void projectChanged(E2EBuilderProject project);

    public abstract AbstractWSDLFolder getWSDLFolder(String name, File home, File idFile);

    public abstract ArrayList<String> getAllExistingWsdlFolder();

    @Override
    public File getHome() {
        // Computed on every call, so it follows the project folder name current at that moment;
        // the null home given to the superclass goes unused by this getter.
        return new File(E2EBuilderProject.getProjectFolderName(), getName());
    }

    public Iterable<Testcase> getAllTestcases() {
        List<Testcase> testcases = new ArrayList<>();
        addTestcases(this, testcases);
        return testcases;
    }

    private static void addTestcases(TestcaseObject parent, List<Testcase> testcases) {
        // Children are visited in name order, since TestcaseObject keeps them in a TreeMap, and a
        // Testcase node is collected without descending into it.
        for (TestcaseObject child : parent.getChildren().values()) {
            if (child instanceof Testcase) {
                testcases.add((Testcase) child);
            } else {
                addTestcases(child, testcases);
            }
        }
    }

    /**
     * Writes an id file that lists no folder yet.
     */
    public void createWSDLFolderIds(File idsFile) {
        try {
            idsFile.getParentFile().mkdirs();
            // Overwrites any existing id file with just the version line, so entries it held
            // before are dropped.
            Files.writeString(idsFile.toPath(), "version=" + UniqueIdService.VERSION + "\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
