package ch.e2e.builder.compiler.net;

/**
 * Starts a deployed service on a node; type "startservice".
 */
public class ServiceStartTest extends ServiceTest {
	@Override
	public String getTypeString() {
		return "Start";
	}

	@Override
	public String getDefaultLogfileName() {
		return "start.log";
	}

	@Override
	protected BridgeServiceAction getServiceAction() {
		return new BridgeServiceAction("start");
	}
}
