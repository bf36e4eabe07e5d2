/*
 * A JCheckBox created with its label and initial selection.
 */
package ch.e2e.swing;

import javax.swing.JCheckBox;

public class InputCheckBox extends JCheckBox
{
	public InputCheckBox(String text, boolean selected)
	{
		super(text, selected);
	}
}
