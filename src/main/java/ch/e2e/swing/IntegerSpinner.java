/*
 * A spinner whose value is read and set as an Integer.
 */
package ch.e2e.swing;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A spinner of whole numbers.
 */
public class IntegerSpinner extends JSpinner
{
	public IntegerSpinner(SpinnerNumberModel model)
	{
		super(model);
	}

	public Integer getContent()
	{
		// Throws ClassCastException if the model holds another Number type.
		return (Integer) getValue();
	}

	public void setContent(Integer content)
	{
		setValue(content);
	}
}
