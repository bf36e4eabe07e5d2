/*
 * The ordered list of suites that make up one test run; suites are added by reference and may
 * repeat.
 */
package ch.e2e.test.junit;

import ch.e2e.test.E2ETestSuite;

import java.util.ArrayList;
import java.util.List;

/**
 * The suites of one test run.
 */
public class TestUnit
{
	private final List<E2ETestSuite> testSuites = new ArrayList<>();

	public void addTestSuite(E2ETestSuite testSuite)
	{
		testSuites.add(testSuite);
	}

	public List<E2ETestSuite> getTestSuites()
	{
		return testSuites;
	}
}
