package ch.e2e.builder.trace.testcase;

/**
 * A testcase whose answer arrives later; the program that runs it hands it in.
 */
public abstract class AbstractAsynchronousTestcase {

    private final String location;
    private final TraceSettings traceSettings;

    protected AbstractAsynchronousTestcase(String location, TraceSettings traceSettings) {
        this.location = location;
        this.traceSettings = traceSettings;
    }

    public String getLocation() {
        return location;
    }

    public TraceSettings getTraceSettings() {
        return traceSettings;
    }
}
