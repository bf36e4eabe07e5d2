/*
 * Pauses the test run for a number of seconds given as a string option, with "1" as its default.
 */
package ch.e2e.builder.compiler.build;

import ch.e2e.test.E2ETest;
import ch.e2e.test.options.StringOption;

public class WaitTask extends E2ETest {

	@Override
	public void doTest() throws Exception {
		String option = getOptionValue(KEY_OPTION_INTERVAL).toString();
		// The option text is parsed as a whole number of seconds and scaled to milliseconds; "3"
		// gives 3000. Text that is not a number makes Long.valueOf throw NumberFormatException.
		Long interval = Long.valueOf(option) * 1000;
		Thread.sleep(interval);
	}
	
	@Override
	public String getRecommendedCompareType() {
		// No compare type is recommended, since the wait produces no output.
		return null;
	}

	@Override
	protected void createOptions() {
		StringOption interval = new StringOption("Seconds", KEY_OPTION_INTERVAL, "1", 1);
		interval.setRequired(true);
		addOption(KEY_OPTION_INTERVAL, interval);
	}

	public static final String KEY_TEST_TYPE_NAME = "WaitTask";
	public static final String KEY_OPTION_INTERVAL = "wait.task.interval";
}
