/*
 * Supplies the start-service variant of service test creation by opening the shared dialog in
 * start mode and giving the action its display name.
 */
package ch.e2e.builder.compiler.net.test;

import ch.e2e.test.E2ETest;

import java.awt.Frame;

public class ServiceStartTestCreateAction extends ServiceTestCreateAction {

	@Override
	public E2ETest[] create(Frame parentWindow) {
		return ServiceTestCreateDialog.createTest(parentWindow, true);
	}

	@Override
	public String getDisplayName() {
		return "Create Start Service Test";
	}

}
