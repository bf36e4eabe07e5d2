/*
 * An unchecked exception that carries a build failure's message and its cause.
 */
package ch.e2e.builder.compiler.build;

public class BuildErrorException extends RuntimeException {

	public BuildErrorException(String message, Throwable cause) {
		super(message, cause);
	}
}
