package ch.e2e.test;

import java.awt.Frame;

/**
 * An action of the test editor that creates new tests, for example through a dialog.
 */
public interface TestCreateAction
{
	/**
	 * @return the new tests, or null when the user canceled
	 */
	E2ETest[] create(Frame parentWindow);

	String getDisplayName();
}
