package ch.e2e.resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * Properties read from a file or from a bundle on the class path.
 */
public class Properties extends java.util.Properties
{
	public Properties()
	{
	}

	public Properties(File file) throws IOException
	{
		try (InputStream in = new FileInputStream(file))
		{
			load(in);
		}
	}

	public Properties(String bundleName)
	{
		try (InputStream in = Properties.class.getClassLoader().getResourceAsStream(bundleName.replace('.', '/') + ".properties"))
		{
			load(in);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}
}
