package ch.e2e.builder.compiler.net;

/**
 * Stops a deployed service on a node; type "stopservice".
 */
public class ServiceStopTest extends ServiceTest {
	@Override
	public String getTypeString() {
		return "Stop";
	}

	@Override
	public String getDefaultLogfileName() {
		return "stop.log";
	}

	@Override
	protected BridgeServiceAction getServiceAction() {
		return new BridgeServiceAction("stop");
	}
}
