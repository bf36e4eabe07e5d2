package ch.e2e.test;

import java.util.ArrayList;
import java.util.List;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestResult;

/**
 * One test of a suite with its result compares, as JUnit runs it.
 */
public class E2ETestcase implements Testable, Test
{
	private final E2ETest test;

	private final List<ResultCompare> resultCompares = new ArrayList<>();

	private final List<ErrorElement> errors = new ArrayList<>();

	private double duration;

	public E2ETestcase(E2ETest test)
	{
		this.test = test;
		test.setResult(this);
	}

	/**
	 * Attaches the compare to the test, which gives its options their defaults.
	 */
	public void addResultCompare(AbstractResultCompare compare)
	{
		compare.setOwner(test);
		resultCompares.add(compare);
		test.prepareCompareType(compare);
	}

	public List<ResultCompare> getResultCompares()
	{
		return resultCompares;
	}

	@Override
	public String getName()
	{
		Object name = test.getOptionValue(E2ETest.KEY_OPTION_TEST_NAME);
		return name == null ? null : name.toString();
	}

	@Override
	public int countTestCases()
	{
		return 1;
	}

	/**
	 * Runs the test, then each compare; the first failure or error ends the run.
	 */
	@Override
	public void run(TestResult result)
	{
		errors.clear();
		long start = System.nanoTime();
		result.startTest(this);
		try
		{
			test.doTest();
			for (ResultCompare compare : resultCompares)
			{
				compare.doTest(test);
			}
		}
		catch (AssertionFailedError e)
		{
			errors.add(new ErrorElement(e));
			result.addFailure(this, e);
		}
		catch (Throwable e)
		{
			errors.add(new ErrorElement(e));
			result.addError(this, e);
		}
		duration = (System.nanoTime() - start) / 1000000 / 1000.0;
		result.endTest(this);
	}

	public List<ErrorElement> getErrors()
	{
		return errors;
	}

	/**
	 * The time of the last run in seconds.
	 */
	public double getDuration()
	{
		return duration;
	}

	@Override
	public String toString()
	{
		return getName();
	}
}
