package ch.e2e.test;

import ch.e2e.test.options.FileOption;
import ch.e2e.test.options.Option;
import ch.e2e.test.options.StringOption;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import junit.framework.TestCase;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Base of all test types: a set of options, sources among them, and the test that runs on them.
 */
public abstract class E2ETest extends TestCase
{
	public static final String KEY_OPTION_TEST_NAME = "key.option.test.name";

	private final Map<String, Option> options = new LinkedHashMap<>();

	private E2ETestcase result;

	private File sourceFolder;

	private File testFolder;

	private File referenceFolder;

	public E2ETest()
	{
		setName(new StringOption("Name", KEY_OPTION_TEST_NAME, getClass().getSimpleName(), -100));
		createOptions();
	}

	public abstract void doTest() throws Exception;

	/**
	 * The type name of the compare that a new compare of this test gets, or null for none.
	 */
	public abstract String getRecommendedCompareType();

	protected void createOptions()
	{
	}

	public void setName(StringOption nameOption)
	{
		addOption(KEY_OPTION_TEST_NAME, nameOption);
	}

	/**
	 * Gives the options of a new compare of this test their defaults.
	 */
	public void prepareCompareType(ResultCompare compare)
	{
	}

	public void removeOutputData()
	{
	}

	@SuppressWarnings("unchecked")
	public void addOption(String key, Option option)
	{
		Function<String, String> variables = this::getVariable;
		option.setOwner(key, variables);
		options.put(key, option);
	}

	public Option getOption(String key)
	{
		return options.get(key);
	}

	public Map<String, Option> getOptions()
	{
		return options;
	}

	public Option getSource(String sourceName)
	{
		return options.get(sourceName);
	}

	/**
	 * The value of the option, else its default; null for an unknown key.
	 */
	public Object getOptionValue(String key)
	{
		Option option = options.get(key);
		if (option == null)
		{
			return null;
		}
		Object value = option.getValue();
		return value != null ? value : option.getDefaultValue();
	}

	public void setOption(String key, String value)
	{
		Option option = options.get(key);
		option.setValue(option.createValue(value));
	}

	/**
	 * Sets each &lt;source name value&gt; element; a name that is no option yet becomes a new
	 * file option, a source.
	 */
	public void readSources(NodeList sources, boolean inherited)
	{
		for (int i = 0; i < sources.getLength(); i++)
		{
			Element source = (Element) sources.item(i);
			String name = source.getAttribute("name");
			Option option = options.get(name);
			if (option == null)
			{
				option = new FileOption(name, name, options.size());
				addOption(name, option);
			}
			option.setValueWithoutNotification(option.createValue(source.getAttribute("value")));
			option.setInherited(inherited);
		}
	}

	/**
	 * Each option key with its value as text, placeholders replaced.
	 */
	public Map<String, String> getRunProperties()
	{
		Map<String, String> properties = new LinkedHashMap<>();
		for (String key : options.keySet())
		{
			String value = getVariable(key);
			if (value != null)
			{
				properties.put(key, value);
			}
		}
		return properties;
	}

	public Map<String, String> getProperties()
	{
		return getRunProperties();
	}

	@SuppressWarnings("unchecked")
	private String getVariable(String key)
	{
		Option option = options.get(key);
		Object value = getOptionValue(key);
		return value == null ? null : option.toText(value);
	}

	/**
	 * The testcase that holds this test and its compares; null while it belongs to none.
	 */
	public E2ETestcase getResult()
	{
		return result;
	}

	void setResult(E2ETestcase result)
	{
		this.result = result;
	}

	public void setSourceFolder(File sourceFolder)
	{
		this.sourceFolder = sourceFolder;
	}

	public void setTestFolder(File testFolder)
	{
		this.testFolder = testFolder;
	}

	public void setReferenceFolder(File referenceFolder)
	{
		this.referenceFolder = referenceFolder;
	}

	public File getReferenceFolder()
	{
		return referenceFolder;
	}
}
