package ch.e2e.builder.compiler.net;

/**
 * The server refused the user and password of a Login.
 */
public class LoginFailedException extends Exception {
	public LoginFailedException(String message) {
		super(message);
	}
}
