/*
 * An integer option parsed from trimmed text, so surrounding spaces are allowed; other non-numeric
 * text throws NumberFormatException.
 */
package ch.e2e.test.options;

public class IntegerOption extends Option<Integer>
{
	/**
	 * Both bounds start at the full int range.
	 */
	private int minValue = Integer.MIN_VALUE;
	private int maxValue = Integer.MAX_VALUE;

	public IntegerOption(String label, String key, Integer defaultValue, int index)
	{
		super(label, key, defaultValue, index);
	}

	@Override
	protected Integer parse(String text)
	{
		return Integer.valueOf(text.trim());
	}

	public void setMinValue(int minValue)
	{
		this.minValue = minValue;
	}

	public void setMaxValue(int maxValue)
	{
		this.maxValue = maxValue;
	}
}
