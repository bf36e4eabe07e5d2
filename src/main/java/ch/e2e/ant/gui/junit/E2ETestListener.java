/*
 * Prints a line to standard output when each test starts and a "passed" line when a test ends
 * without any recorded failure. The flag failed is shared across one test: testStarting clears it,
 * addError and addFailure set it, and testFinished reads it. A caller must therefore call
 * testStarting before the test runs and testFinished after it.
 */
package ch.e2e.ant.gui.junit;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestListener;
import junit.framework.TestResult;

/**
 * Follows a test run and shows its state: the status of each test as it ends.
 */
public class E2ETestListener implements TestListener
{
	public static final int STATUS_ERROR = 0;

	public static final int STATUS_INFO = 1;

	/**
	 * Holds whether the current test has had an error or failure; it is valid only between
	 * testStarting and testFinished.
	 */
	private boolean failed;

	public void testStarting(Test test, TestResult result)
	{
		failed = false;
	}

	public void testFinished(Test test, TestResult result)
	{
		if (!failed)
		{
			showStatus(test + " passed", STATUS_INFO);
		}
	}

	public void testFailed(Test test, Throwable t)
	{
		failed = true;
	}

	/**
	 * Type STATUS_ERROR prints to standard error; any other value prints to standard output.
	 */
	public void showStatus(String message, int type)
	{
		(type == STATUS_ERROR ? System.err : System.out).println(message);
	}

	@Override
	public void addError(Test test, Throwable t)
	{
		testFailed(test, t);
	}

	@Override
	public void addFailure(Test test, AssertionFailedError t)
	{
		testFailed(test, t);
	}

	@Override
	public void endTest(Test test)
	{
	}

	@Override
	public void startTest(Test test)
	{
		showStatus(test.toString(), STATUS_INFO);
	}
}
