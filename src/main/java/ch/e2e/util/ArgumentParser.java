package ch.e2e.util;

import java.util.Arrays;
import java.util.List;

/**
 * Command line arguments of the form -name [value].
 */
public class ArgumentParser
{
	private final List<String> args;

	public ArgumentParser(String[] args)
	{
		this.args = Arrays.asList(args);
	}

	public boolean isSet(String name)
	{
		return args.contains("-" + name);
	}

	/**
	 * The argument after -name, or null when there is none or it is another -name.
	 */
	public String getArgumentValue(String name)
	{
		int index = args.indexOf("-" + name);
		if (index < 0 || index + 1 >= args.size() || args.get(index + 1).startsWith("-"))
		{
			return null;
		}
		return args.get(index + 1);
	}
}
