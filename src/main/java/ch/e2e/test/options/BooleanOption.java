package ch.e2e.test.options;

/**
 * A yes/no option; the two labels name the true and the false choice.
 */
public class BooleanOption extends Option<Boolean>
{
	private final String falseLabel;

	public BooleanOption(String label, String falseLabel, String key, boolean required, boolean defaultValue, int index)
	{
		super(label, key, Boolean.valueOf(defaultValue), index);
		this.falseLabel = falseLabel;
		setRequired(required);
	}

	@Override
	protected Boolean parse(String text)
	{
		return Boolean.valueOf(text.trim());
	}
}
