package ch.e2e.builder.compiler.build.test;

import ch.e2e.builder.compiler.net.test.ServiceTestResultCompare;
import ch.e2e.test.options.FileOption;

/**
 * Passes when the deploy log, an Errorlist, holds no entry; fails with the codes it holds.
 */
public class DeployResultCompare extends ServiceTestResultCompare {

	public static final String KEY_OPTION_TEST_FILE = "deploy.result.compare.test.file";

	/**
	 * The deploy log option is also found under the key that the inherited test reads.
	 */
	@Override
	protected void createOptions() {
		FileOption testFile = new FileOption("Test file", KEY_OPTION_TEST_FILE, 0);
		addOption(KEY_OPTION_TEST_FILE, testFile);
		addOption(ServiceTestResultCompare.KEY_OPTION_TEST_FILE, testFile);
	}
}
