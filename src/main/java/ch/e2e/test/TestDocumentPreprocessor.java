package ch.e2e.test;

import ch.e2e.transformer.TransformerLoadException;

import java.io.File;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * A stylesheet that a compare applies to both documents before it compares them; the transformed
 * copies go into the log folder.
 */
public class TestDocumentPreprocessor
{
	private final File stylesheet;

	private File logFolder;

	public TestDocumentPreprocessor(File stylesheet)
	{
		this.stylesheet = stylesheet;
	}

	public File getStylesheet()
	{
		return stylesheet;
	}

	public boolean isEnabled()
	{
		return !stylesheet.getPath().isEmpty();
	}

	public void setLogFolder(File logFolder)
	{
		this.logFolder = logFolder;
	}

	public File getPreprocessedFile(String name)
	{
		return new File(logFolder, name);
	}

	/**
	 * Transforms the input with the stylesheet into the preprocessed file of the name.
	 */
	public File preprocess(File input, String name) throws TransformerException, TransformerLoadException
	{
		Transformer transformer;
		try
		{
			transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(stylesheet));
		}
		catch (TransformerConfigurationException e)
		{
			throw new TransformerLoadException("Stylesheet " + stylesheet.getAbsolutePath() + " cannot be loaded.", e);
		}
		File output = getPreprocessedFile(name);
		output.getAbsoluteFile().getParentFile().mkdirs();
		transformer.transform(new StreamSource(input), new StreamResult(output));
		return output;
	}
}
