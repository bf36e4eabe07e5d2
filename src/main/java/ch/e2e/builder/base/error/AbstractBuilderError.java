package ch.e2e.builder.base.error;

/**
 * An error or warning with its code and message, as an AbstractErrorHandler keeps it.
 */
public abstract class AbstractBuilderError {
	private final String code;
	private final String message;

	protected AbstractBuilderError(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
