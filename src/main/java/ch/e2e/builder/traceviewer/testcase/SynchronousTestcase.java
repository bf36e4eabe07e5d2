package ch.e2e.builder.traceviewer.testcase;

import ch.e2e.builder.trace.testcase.AbstractSynchronousTestcase;
import ch.e2e.builder.trace.testcase.SynchronousTestcaseTemplate;

import java.io.File;

/**
 * A testcase of the trace viewer, in the folder of its name below the operation's home.
 */
public class SynchronousTestcase extends AbstractSynchronousTestcase {

    public SynchronousTestcase(String name, SynchronousTestcaseTemplate template, File home) {
        super(name, template, home);
    }
}
