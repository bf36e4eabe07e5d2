package ch.e2e.builder.compiler.net;

import java.io.IOException;

/**
 * Asks the server's console to start or stop a service on a node.
 */
public class BridgeServiceAction {
	private final String command;

	/**
	 * @param command "start" or "stop"
	 */
	public BridgeServiceAction(String command) {
		this.command = command;
	}

	/**
	 * Returns the console's Errorlist answer; a timeout below 0 is left out.
	 */
	public String configureService(String serviceName, String nodeName, Login login, int timeout) throws IOException, LoginFailedException {
		String path = "/services/" + serviceName + "/" + command + "?node=" + nodeName + (timeout < 0 ? "" : "&timeout=" + timeout);
		return login.post(path, new byte[0]);
	}
}
