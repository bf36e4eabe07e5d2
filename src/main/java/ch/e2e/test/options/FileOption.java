/*
 * A file or folder option whose text form is the path. The directory flag picks the XML attribute,
 * dir for a folder and file otherwise; extensions and their descriptions keep insertion order.
 */
package ch.e2e.test.options;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileOption extends Option<File>
{
	private final Map<String, String> fileExtensions = new LinkedHashMap<>();
	private boolean directory;

	public FileOption(String label, int index)
	{
		this(label, null, null, index);
	}

	public FileOption(String label, String key, int index)
	{
		this(label, key, null, index);
	}

	public FileOption(String label, String key, File defaultValue, int index)
	{
		super(label, key, defaultValue, index);
	}

	@Override
	protected File parse(String text)
	{
		return new File(text);
	}

	@Override
	public String toText(File value)
	{
		return value.getPath();
	}

	public void addFileExtension(String extension, String description)
	{
		// Adding an extension again replaces its description but keeps its first position.
		fileExtensions.put(extension, description);
	}

	public void setDirectory(boolean directory)
	{
		this.directory = directory;
	}

	@Override
	protected String getXmlAttribute()
	{
		return directory ? "dir" : "file";
	}
}
