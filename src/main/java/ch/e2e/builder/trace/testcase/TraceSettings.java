package ch.e2e.builder.trace.testcase;

/**
 * How much a testcase run traces; None switches tracing off.
 */
public class TraceSettings {

    public enum TraceLevel {
        Full, Moderate, None
    }

    private final TraceLevel traceLevel;

    public TraceSettings(TraceLevel traceLevel) {
        this.traceLevel = traceLevel;
    }

    public boolean isEnabled() {
        return traceLevel != TraceLevel.None;
    }

    public TraceLevel getTraceLevel() {
        return traceLevel;
    }
}
