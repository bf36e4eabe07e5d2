package ch.e2e.test;

import java.io.File;

/**
 * The file that a compare reads, as the value of a compare file option.
 */
public class CompareFile
{
	private final File file;

	public CompareFile(File file)
	{
		this.file = file;
	}

	public File getFile()
	{
		return file;
	}
}
