package ch.e2e.test;

import ch.e2e.test.options.Option;

import java.util.Map;

/**
 * The options of one test type in a suite, with the values that the suite sets for every test of
 * that type.
 */
public class OptionContainer
{
	private final Map<String, Option> options;

	public OptionContainer(Map<String, Option> options)
	{
		this.options = options;
	}

	public Map<String, Option> getOptions()
	{
		return options;
	}
}
