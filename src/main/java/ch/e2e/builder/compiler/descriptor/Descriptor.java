/*
 * Reads every Deployment element of a descriptor file, in document order, into a list when the
 * object is created.
 */
package ch.e2e.builder.compiler.descriptor;

import ch.e2e.dom.DomUtilities;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A deployment descriptor: &lt;Descriptor&gt;&lt;Deployment name="orders"/&gt;...&lt;/Descriptor&gt;.
 */
public class Descriptor {

	private final ArrayList<Deployment> deployments = new ArrayList<Deployment>();

	public Descriptor(File file) {
		try {
			// getElementsByTagName matches Deployment elements at any depth, not only direct
			// children of the root.
			NodeList elements = DomUtilities.parse(file, false, false, false).getElementsByTagName("Deployment");
			for (int i = 0; i < elements.getLength(); i++) {
				deployments.add(new Deployment(((Element) elements.item(i)).getAttribute("name")));
			}
		}
		catch (Exception e) {
			// Any read or parse failure is rethrown as unchecked, with the file path in the
			// message.
			throw new IllegalStateException("Descriptor '" + file + "' cannot be read", e);
		}
	}

	/**
	 * Returns the list held inside this object, so changes made by a caller are seen by later
	 * calls.
	 */
	public ArrayList<Deployment> getAllDeployments() {
		return deployments;
	}
}
