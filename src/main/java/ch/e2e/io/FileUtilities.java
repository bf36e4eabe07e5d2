/*
 * Copies streams and files, lists the files of a folder tree, and empties folders. Every listing
 * goes through list, which turns a null, missing or unreadable folder into an empty array and
 * sorts by path, so callers never see null. Deletion removes children before their parent and
 * collects every failure instead of stopping at the first.
 */
package ch.e2e.io;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileUtilities
{
	/**
	 * Copies all characters and closes both.
	 */
	public static void copy(Reader from, Writer to) throws IOException
	{
		// Declaring the parameters as resources closes both even when the transfer throws.
		try (Reader in = from; Writer out = to)
		{
			in.transferTo(out);
		}
	}

	/**
	 * Copies all bytes and closes both.
	 */
	public static void copy(InputStream from, OutputStream to) throws IOException
	{
		try (InputStream in = from; OutputStream out = to)
		{
			in.transferTo(out);
		}
	}

	public static void copyFile(File from, File to) throws IOException
	{
		// An existing target is overwritten; without REPLACE_EXISTING, Files.copy would throw
		// instead.
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	public static File[] getFileList(File dir, FileFilter filter)
	{
		return getFileList(dir, filter, false);
	}

	/**
	 * The files below the folder that the filter accepts, sorted by path.
	 */
	public static File[] getFileList(File dir, FileFilter filter, boolean recursive)
	{
		List<File> result = new ArrayList<>();
		for (File file : list(dir))
		{
			if (file.isDirectory())
			{
				if (recursive)
				{
					// Folders never reach the filter; the files accepted inside a subfolder take
					// that subfolder's place in the sorted order.
					result.addAll(Arrays.asList(getFileList(file, filter, true)));
				}
			}
			else if (filter.accept(file))
			{
				result.add(file);
			}
		}
		return result.toArray(new File[0]);
	}

	public static File[] getAllFiles(File dir, boolean recursive)
	{
		return getFileList(dir, file -> true, recursive);
	}

	public static File[] getAllDirectories(File dir)
	{
		return Arrays.stream(list(dir)).filter(File::isDirectory).toArray(File[]::new);
	}

	private static File[] list(File dir)
	{
		// listFiles gives null when the path is not a folder or cannot be read.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null)
		{
			return new File[0];
		}
		Arrays.sort(files);
		return files;
	}

	/**
	 * The path of the file below the base folder, with the platform's separator.
	 */
	public static String getRelativePath(File file, File baseFolder)
	{
		// Both sides are made absolute first, so a relative file and an absolute base compare; a
		// file outside the base yields '..' steps, e.g. base /a/b and file /a/c/d give ../c/d.
		return baseFolder.getAbsoluteFile().toPath().relativize(file.getAbsoluteFile().toPath()).toString();
	}

	/**
	 * Deletes everything inside the folder; the folder stays.
	 */
	public static void deleteAllFiles(File dir) throws IOException
	{
		List<File> notDeleted = new ArrayList<>();
		for (File file : list(dir))
		{
			delete(file, notDeleted);
		}
		if (!notDeleted.isEmpty())
		{
			throw new FilesNotDeletedException(notDeleted);
		}
	}

	public static void silentDeleteDirectory(File dir)
	{
		delete(dir, new ArrayList<>());
	}

	private static void delete(File file, List<File> notDeleted)
	{
		for (File child : list(file))
		{
			delete(child, notDeleted);
		}
		// When a child could not be removed, its folder stays non-empty and fails too, so both are
		// listed.
		if (!file.delete())
		{
			notDeleted.add(file);
		}
	}
}
