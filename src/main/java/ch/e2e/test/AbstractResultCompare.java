package ch.e2e.test;

import ch.e2e.test.options.Option;
import ch.e2e.test.options.StringOption;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base of the compares. Placeholders in the options are replaced through the compare's own
 * options, then through the run properties of its test.
 */
public abstract class AbstractResultCompare implements ResultCompare
{
	public static final String KEY_OPTION_NAME = "key.option.result.compare.name";

	/**
	 * Every option put in, through addOption or not, resolves its placeholders through the
	 * compare.
	 */
	private final Map<String, Option> options = new LinkedHashMap<>()
	{
		@Override
		@SuppressWarnings("unchecked")
		public Option put(String key, Option option)
		{
			Function<String, String> variables = AbstractResultCompare.this::getVariable;
			option.setOwner(key, variables);
			return super.put(key, option);
		}
	};

	private TestType type;

	private E2ETest owner;

	private Map<String, String> properties;

	public AbstractResultCompare()
	{
		addOption(KEY_OPTION_NAME, new StringOption("Name", KEY_OPTION_NAME, null, -100));
		createOptions();
	}

	@Override
	public abstract void doTest(E2ETest test) throws Exception;

	public abstract TestResult getTestResult(boolean includeHiddenData, Map<String, String> properties);

	protected abstract void createOptions();

	public abstract Element optionsToXml(boolean includeType, Document ownerDocument);

	public abstract void toXml(Element parent);

	public void addOption(String key, Option option)
	{
		options.put(key, option);
	}

	@Override
	public Map<String, Option> getOptions()
	{
		return options;
	}

	/**
	 * The value of the option, else its default, placeholders replaced with the given run
	 * properties.
	 */
	public Object getOptionValue(String key, Map<String, String> properties)
	{
		Option option = options.get(key);
		if (option == null)
		{
			return null;
		}
		this.properties = properties;
		try
		{
			Object value = option.getValue();
			return value != null ? value : option.getDefaultValue();
		}
		finally
		{
			this.properties = null;
		}
	}

	@SuppressWarnings("unchecked")
	private String getVariable(String key)
	{
		Option option = options.get(key);
		if (option != null)
		{
			Object value = option.getValue();
			value = value != null ? value : option.getDefaultValue();
			return value == null ? null : option.toText(value);
		}
		if (properties != null)
		{
			return properties.get(key);
		}
		return owner == null ? null : owner.getRunProperties().get(key);
	}

	/**
	 * Reads the name attribute and the &lt;option&gt; children, as toXml writes them.
	 */
	public void init(Element element)
	{
		if (element.hasAttribute("name"))
		{
			setName(element.getAttribute("name"));
		}
		readOptions(element);
	}

	/**
	 * Reads the options that a suite sets for every compare of this type.
	 */
	public void setGlobalTestOptions(Element element)
	{
		readOptions(element);
	}

	/**
	 * Reads the &lt;option&gt; children of the element: a value attribute, or a file or dir
	 * attribute.
	 */
	@SuppressWarnings("unchecked")
	private void readOptions(Element element)
	{
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if (child instanceof Element && child.getNodeName().equals("option"))
			{
				Element optionElement = (Element) child;
				Option option = options.get(optionElement.getAttribute("name"));
				if (option == null)
				{
					continue;
				}
				if (optionElement.hasAttribute("file") || optionElement.hasAttribute("dir"))
				{
					option.setValueWithoutNotification(createFileValue(optionElement));
				}
				else
				{
					option.setValueWithoutNotification(option.createValue(optionElement.getAttribute("value")));
				}
			}
		}
	}

	protected Object createFileValue(Element fileElement)
	{
		return new File(fileElement.hasAttribute("file") ? fileElement.getAttribute("file") : fileElement.getAttribute("dir"));
	}

	public String getName()
	{
		Object name = getOptionValue(KEY_OPTION_NAME, null);
		return name == null ? null : name.toString();
	}

	@SuppressWarnings("unchecked")
	public void setName(String name)
	{
		options.get(KEY_OPTION_NAME).setValue(name);
	}

	public TestType getType()
	{
		return type;
	}

	public void setType(TestType type)
	{
		this.type = type;
	}

	public E2ETest getOwner()
	{
		return owner;
	}

	public void setOwner(E2ETest owner)
	{
		this.owner = owner;
	}
}
