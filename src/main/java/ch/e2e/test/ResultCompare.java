package ch.e2e.test;

import ch.e2e.test.options.Option;

import java.util.Map;

/**
 * A check that runs after its test, on what the test wrote.
 */
public interface ResultCompare
{
	Map<String, Option> getOptions();

	void doTest(E2ETest test) throws Exception;
}
