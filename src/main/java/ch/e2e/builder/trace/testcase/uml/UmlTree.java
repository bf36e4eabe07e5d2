package ch.e2e.builder.trace.testcase.uml;

/**
 * The trace of a response, as far as its callers read it: the error that the trace holds, if any.
 */
public class UmlTree {

    private final Exception traceError;

    public UmlTree(Exception traceError) {
        this.traceError = traceError;
    }

    public boolean hasTraceError() {
        return traceError != null;
    }

    public Exception getTraceError() {
        return traceError;
    }
}
