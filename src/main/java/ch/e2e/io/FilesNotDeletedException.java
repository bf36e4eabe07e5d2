/*
 * Reports the files and folders that a deletion could not remove, also naming them in the message.
 */
package ch.e2e.io;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class FilesNotDeletedException extends IOException
{
	private final List<File> files;

	public FilesNotDeletedException(List<File> files)
	{
		super("Files not deleted: " + files);
		this.files = files;
	}

	public List<File> getFiles()
	{
		return files;
	}
}
