/*
 * Base for the service test creation actions: its default create returns an empty array, and the
 * start and stop subclasses override it.
 */
package ch.e2e.builder.compiler.net.test;

import ch.e2e.test.E2ETest;
import ch.e2e.test.TestCreateAction;

import java.awt.Frame;

public abstract class ServiceTestCreateAction implements TestCreateAction {

	@Override
	public E2ETest[] create(Frame parentWindow) {
		return new E2ETest[0];
	}
}
