package ch.e2e.builder.base.error;

/**
 * An error that ended the run.
 */
public class BuilderFatalError extends AbstractBuilderError {

	public BuilderFatalError(String code, String message) {
		super(code, message);
	}
}
