/*
 * Loads a java.util.logging configuration from a properties file if one is given.
 */
package ch.e2e.builder.base.logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.LogManager;

public class Logging
{
	/**
	 * Reads the java.util.logging configuration from the file when it exists.
	 */
	public static void Initialize(File loggingPropertiesFile) throws IOException
	{
		// A missing file, or a path that is a folder, is skipped, and the logging setup already in
		// place stays unchanged.
		if (loggingPropertiesFile.isFile())
		{
			try (InputStream in = new FileInputStream(loggingPropertiesFile))
			{
				LogManager.getLogManager().readConfiguration(in);
			}
		}
	}
}
