/*
 * Holds the name of one deployment, taken from a descriptor's Deployment element.
 */
package ch.e2e.builder.compiler.descriptor;

public class Deployment {

	private final String name;

	public Deployment(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
