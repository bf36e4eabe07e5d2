/*
 * Supplies the superclass with SynchronousTestcase instances, each built from this folder's
 * template and home directory, so every testcase created here shares both.
 */
package ch.e2e.builder.traceviewer.testcase;

import ch.e2e.builder.trace.testcase.AbstractSynchronousTestcase;
import ch.e2e.builder.trace.testcase.AbstractTestcaseFolder;
import ch.e2e.builder.trace.testcase.SynchronousTestcaseTemplate;

import java.io.File;

public class TestcaseFolder extends AbstractTestcaseFolder {

    public TestcaseFolder(SynchronousTestcaseTemplate template, File home) {
        super(template, home);
    }

    @Override
    public AbstractSynchronousTestcase createNewTestcase(String testcaseName) {
        return new SynchronousTestcase(testcaseName, getTemplate(), getHome());
    }
    
}
