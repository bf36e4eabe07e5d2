/*
 * Keeps project values in one static map shared across the program; setting an existing key again
 * replaces its value.
 */
package ch.e2e.builder.compiler.tools;

import java.util.HashMap;
import java.util.Map;

public class CompilerConstants {

	private static final Map<String, String> projectValues = new HashMap<String, String>();

	public static void setProjectValue(String key, String value) {
		projectValues.put(key, value);
	}
}
