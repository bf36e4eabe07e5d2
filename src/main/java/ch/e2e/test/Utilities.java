package ch.e2e.test;

import java.io.File;

public class Utilities
{
	/**
	 * Deletes the parent folders of the file as long as they are empty.
	 */
	public static void deleteEmptyParents(File file)
	{
		File parent = file == null ? null : file.getAbsoluteFile().getParentFile();
		while (parent != null && parent.delete())
		{
			parent = parent.getParentFile();
		}
	}
}
