package ch.e2e.builder.compiler.net;

import ch.e2e.resource.Properties;
import ch.e2e.test.E2EAssert;
import ch.e2e.test.ErrorDetail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Sends one request to a service.
 */
public class BridgeServiceCommandAction {

	/**
	 * Sends the request text (none when null) with the headers and returns the answer; an error
	 * status fails with its status as code.
	 */
	public InputStream configureService(String method, String protocol, String host, Integer port, String urlPath, String request, Properties additionalHeaders) throws IOException {
		String path = urlPath == null ? "/" : urlPath.startsWith("/") ? urlPath : "/" + urlPath;
		URL url = new URL(protocol, host, port, path);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod(method);
		for (String name : additionalHeaders.stringPropertyNames()) {
			connection.setRequestProperty(name, additionalHeaders.getProperty(name));
		}
		if (request != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(request.getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = connection.getResponseCode();
		if (status >= 400) {
			E2EAssert.fail(method + " " + url + " answered HTTP " + status + " " + connection.getResponseMessage(), List.of(new ErrorDetail(String.valueOf(status))));
		}
		return connection.getInputStream();
	}
}
