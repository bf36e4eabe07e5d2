/*
 * A text option whose value is the resolved text unchanged; createValue still turns empty text
 * into null.
 */
package ch.e2e.test.options;

public class StringOption extends Option<String>
{
	public StringOption(String label, String key, int index)
	{
		this(label, key, null, index);
	}

	public StringOption(String label, String key, String defaultValue, int index)
	{
		super(label, key, defaultValue, index);
	}

	@Override
	protected String parse(String text)
	{
		return text;
	}
}
