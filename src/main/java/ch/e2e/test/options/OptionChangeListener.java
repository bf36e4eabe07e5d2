/*
 * Notified by Option.setValue, but not by setValueWithoutNotification.
 */
package ch.e2e.test.options;

public interface OptionChangeListener<T>
{
	void optionChanged(OptionChangeEvent<T> event);
}
