package ch.e2e.builder.base.io;

import ch.e2e.resource.Properties;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;

/**
 * Id files: Java properties that map names to the ids of their folders, with the key version.
 */
public class UniqueIdService
{
	public static final String VERSION = "1";

	public static HashMap<String, String> loadUniqueIds(File idFile) throws WrongIDFileVersionException
	{
		Properties properties;
		try
		{
			properties = new Properties(idFile);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		String version = (String) properties.remove("version");
		if (!VERSION.equals(version))
		{
			throw new WrongIDFileVersionException(idFile, version);
		}
		HashMap<String, String> ids = new HashMap<>();
		properties.forEach((name, id) -> ids.put((String) name, (String) id));
		return ids;
	}
}
