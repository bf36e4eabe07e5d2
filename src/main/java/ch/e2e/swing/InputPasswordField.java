/*
 * A JPasswordField subclass that adds nothing of its own.
 */
package ch.e2e.swing;

import javax.swing.JPasswordField;

public class InputPasswordField extends JPasswordField
{
}
