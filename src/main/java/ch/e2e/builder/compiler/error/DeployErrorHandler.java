package ch.e2e.builder.compiler.error;

import ch.e2e.builder.base.error.AbstractErrorHandler;

import java.io.File;

/**
 * The errors of a deployment; its file is the deploy log.
 */
public class DeployErrorHandler extends AbstractErrorHandler {
	public DeployErrorHandler(File logfile) {
		super(logfile);
	}

	public int getErrorCount() {
		return getErrors().size() + getFatalErrors().size();
	}
}
