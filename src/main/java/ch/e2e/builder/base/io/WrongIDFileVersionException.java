package ch.e2e.builder.base.io;

import java.io.File;

/**
 * An id file whose version is not the one UniqueIdService reads.
 */
public class WrongIDFileVersionException extends Exception
{
	public WrongIDFileVersionException(File idFile, String version)
	{
		super("The id file " + idFile.getAbsolutePath() + " has version '" + version + "', expected '" + UniqueIdService.VERSION + "'.");
	}
}
