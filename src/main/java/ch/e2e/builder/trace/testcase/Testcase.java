package ch.e2e.builder.trace.testcase;

import java.io.File;

public interface Testcase {

    /**
     * The folder that a run of the testcase writes its trace into.
     */
    File getTraceFolder();
}
