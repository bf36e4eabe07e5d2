package ch.e2e.builder.compiler.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The user and the console (HTTPS) of the server that deploys, starts and stops services.
 */
public class Login {
	private final String username;
	private final String password;
	private final String host;
	private final int port;

	public Login(String username, String password, String host, int port) {
		this.username = username;
		this.password = password;
		this.host = host;
		this.port = port;
	}

	/**
	 * Posts the body to the console path with basic authentication and returns the answer, an
	 * Errorlist.
	 */
	public String post(String path, byte[] body) throws IOException, LoginFailedException {
		HttpURLConnection connection = (HttpURLConnection) new URL("https", host, port, path).openConnection();
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8)));
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body);
		}
		int status = connection.getResponseCode();
		if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
			throw new LoginFailedException("Login of user '" + username + "' at " + host + ":" + port + " failed.");
		}
		try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
