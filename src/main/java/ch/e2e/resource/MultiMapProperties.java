/*
 * Reads a properties file from the class path line by line as ISO-8859-1 and keeps every value of
 * one key in file order, whereas java.util.Properties keeps only the last value of a repeated key.
 */
package ch.e2e.resource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The values of one key that a properties bundle on the class path repeats, in their order.
 */
public class MultiMapProperties
{
	private final List<String> values = new ArrayList<>();

	public MultiMapProperties(String bundleName, String key)
	{
		// Dots in the bundle name become slashes: "ch.e2e.swing.swing" becomes
		// "ch/e2e/swing/swing.properties".
		InputStream in = MultiMapProperties.class.getClassLoader().getResourceAsStream(bundleName.replace('.', '/') + ".properties");
		if (in == null)
		{
			throw new IllegalArgumentException("Bundle " + bundleName + " not found.");
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1)))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				line = line.trim();
				int separator = line.indexOf('=');
				// The first '=' splits the line, so "key = a=b" yields "a=b"; a line that starts
				// with '=' has no name and is skipped.
				if (!line.startsWith("#") && separator > 0 && line.substring(0, separator).trim().equals(key))
				{
					values.add(line.substring(separator + 1).trim());
				}
			}
		}
		catch (IOException e)
		{
			throw new IllegalArgumentException("Bundle " + bundleName + " cannot be read.", e);
		}
	}

	public List<String> getValues()
	{
		return values;
	}
}
