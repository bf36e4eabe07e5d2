/*
 * The values before and after one Option.setValue call, given to each listener of that option.
 */
package ch.e2e.test.options;

public class OptionChangeEvent<T>
{
	private final T oldValue;
	private final T newValue;

	public OptionChangeEvent(T oldValue, T newValue)
	{
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public T getOldValue()
	{
		return oldValue;
	}

	public T getNewValue()
	{
		return newValue;
	}
}
