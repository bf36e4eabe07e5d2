/*
 * Groups an operation's testcases under its template; the constructor scans the subfolders of home
 * and asks the subclass for one testcase per folder name.
 */
package ch.e2e.builder.trace.testcase;

import ch.e2e.io.FileUtilities;

import java.io.File;

/**
 * The testcases of an operation: one for each folder below its home.
 */
public abstract class AbstractTestcaseFolder extends TestcaseObject {

    private final SynchronousTestcaseTemplate template;

    protected AbstractTestcaseFolder(SynchronousTestcaseTemplate template, File home) {
        super(template.getName(), home);
        this.template = template;
        // createNewTestcase runs from this constructor, so fields of the subclass are not yet
        // initialized when it is called.
        for (File testcase : FileUtilities.getAllDirectories(home)) {
            add(createNewTestcase(testcase.getName()));
        }
    }

    public abstract AbstractSynchronousTestcase createNewTestcase(String testcaseName);

    public SynchronousTestcaseTemplate getTemplate() {
        return template;
    }
}
