/*
 * A string option with its own type; it parses, resolves and writes values exactly as StringOption
 * does.
 */
package ch.e2e.test.options;

public class PasswordOption extends StringOption
{
	public PasswordOption(String label, String key, int index)
	{
		super(label, key, index);
	}

	public PasswordOption(String label, String key, String defaultValue, int index)
	{
		super(label, key, defaultValue, index);
	}
}
