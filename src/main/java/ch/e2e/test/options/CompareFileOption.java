/*
 * An option whose value is a CompareFile, parsed from a path and written back as that path.
 */
package ch.e2e.test.options;

import ch.e2e.test.CompareFile;

import java.io.File;

public class CompareFileOption extends Option<CompareFile>
{
	public CompareFileOption(String label, String key, int index)
	{
		super(label, key, null, index);
	}

	@Override
	protected CompareFile parse(String text)
	{
		return new CompareFile(new File(text));
	}

	@Override
	public String toText(CompareFile value)
	{
		return value.getFile().getPath();
	}

	@Override
	protected String getXmlAttribute()
	{
		// Written as file="PATH" on the option element instead of value.
		return "file";
	}
}
