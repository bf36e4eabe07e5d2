/*
 * Extends E2ETestListener to echo test progress on the console while keeping the base class
 * behaviour. Every override except showStatus and startTest calls the superclass method first.
 */
package ch.e2e.builder.regtest;

import ch.e2e.ant.gui.junit.E2ETestListener;
import ch.e2e.test.TestFailedError;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestResult;

/**
 * Prints progress to the console: an error status goes to stderr, any other status to stdout.
 */
public class RunnerTestListener extends E2ETestListener
{
	@Override
	public void testStarting(final Test test, final TestResult result)
	{
		super.testStarting(test, result);
		showStatus("Running ...", STATUS_INFO);
	}

	@Override
	public void showStatus(String message, int type)
	{
		// an error status goes to stderr
		if (type == STATUS_ERROR)
		{
			System.err.println(message);
			System.err.flush();
		}
		else
		{
			System.out.println(message);
			System.out.flush();
		}
	}

	@Override
	public void testFinished(final Test test, final TestResult result)
	{
		super.testFinished(test, result);
	}

	@Override
	public void testFailed(final Test test, final Throwable t)
	{
		super.testFailed(test, t);
	}

	@Override
	public void addError(final Test test, final Throwable throwable)
	{
		super.addError(test, throwable);
		// Errors are reported with STATUS_ERROR, so they appear on stderr.
		showStatus(test.toString() + " failed: " + throwable.toString(), STATUS_ERROR);
	}

	@Override
	public void addFailure(final Test test, final AssertionFailedError assertionFailedError)
	{
		super.addFailure(test, assertionFailedError);
		// TestFailedError contributes its detailed message; any other assertion failure
		// contributes its plain message.
		showStatus(test.toString() + " failed: " + detailedMessage(assertionFailedError), STATUS_ERROR);
	}

	private String detailedMessage(final AssertionFailedError assertionFailedError)
	{
		if (assertionFailedError instanceof TestFailedError)
		{
			return ((TestFailedError) assertionFailedError).getMessageWithDetails();
		}

		return assertionFailedError.getMessage();
	}

	@Override
	public void endTest(final Test test)
	{
		super.endTest(test);
	}

	/**
	 * Unlike the other overrides, this does not call super and only prints the test's name.
	 */
	@Override
	public void startTest(final Test test)
	{
		showStatus(test.toString(), STATUS_INFO);
	}
}
