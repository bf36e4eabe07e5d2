/*
 * Runs every testcase of a test unit's suites depth-first, with one TestResult for the whole unit
 * and one listener. The listener class comes from a system property and defaults to
 * E2ETestListener. The listener is registered on the result and is also called directly around
 * each testcase.
 */
package ch.e2e.ant.tasks.test;

import ch.e2e.ant.gui.junit.E2ETestListener;
import ch.e2e.test.E2ETestSuite;
import ch.e2e.test.E2ETestcase;
import ch.e2e.test.Testable;
import ch.e2e.test.junit.TestUnit;

import junit.framework.TestResult;

/**
 * Runs the suites of a test unit; the listener is an instance of the class that the system
 * property ch.e2e.ant.gui.junit.TestListener names.
 */
public class JUnitTest
{
	public static final String KEY_TEST_LISTENER = "ch.e2e.ant.gui.junit.TestListener";

	public void doTest(TestUnit testUnit) throws Exception
	{
		// The named class must have a public no-argument constructor and be E2ETestListener or a
		// subclass; otherwise reflection throws or the cast fails with ClassCastException, and no
		// test runs.
		E2ETestListener listener = (E2ETestListener) Class
				.forName(System.getProperty(KEY_TEST_LISTENER, E2ETestListener.class.getName()))
				.getDeclaredConstructor().newInstance();
		TestResult result = new TestResult();
		result.addListener(listener);
		for (E2ETestSuite suite : testUnit.getTestSuites())
		{
			run(suite, result, listener);
		}
	}

	/**
	 * A nested suite is run in place by recursion, so its testcases run before the testcases that
	 * follow it in the parent suite.
	 */
	private void run(E2ETestSuite suite, TestResult result, E2ETestListener listener)
	{
		for (Testable testable : suite.getTestcases())
		{
			if (testable instanceof E2ETestSuite)
			{
				run((E2ETestSuite) testable, result, listener);
			}
			else
			{
				E2ETestcase testcase = (E2ETestcase) testable;
				// The calls must stay in this order: testStarting clears the failure flag, errors
				// the result records during run reach the listener through addError and
				// addFailure, and testFinished then decides whether to report "passed".
				listener.testStarting(testcase, result);
				testcase.run(result);
				listener.testFinished(testcase, result);
			}
		}
	}
}
