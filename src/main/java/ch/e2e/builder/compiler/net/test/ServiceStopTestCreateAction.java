/*
 * Supplies the stop-service variant of service test creation by opening the shared dialog in stop
 * mode, which adds the timeout field.
 */
package ch.e2e.builder.compiler.net.test;

import ch.e2e.test.E2ETest;

import java.awt.Frame;

public class ServiceStopTestCreateAction extends ServiceTestCreateAction {

	@Override
	public E2ETest[] create(Frame parentWindow) {
		return ServiceTestCreateDialog.createTest(parentWindow, false);
	}

	@Override
	public String getDisplayName() {
		return "Create Stop Service Test";
	}

}
