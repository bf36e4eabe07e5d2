/*
 * A JTextField, created either empty or with starting text.
 */
package ch.e2e.swing;

import javax.swing.JTextField;

public class InputTextField extends JTextField
{
	public InputTextField()
	{
	}

	public InputTextField(String text)
	{
		super(text);
	}
}
