package ch.e2e.test.options;

import ch.e2e.test.PropertiesHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.w3c.dom.Element;

/**
 * A typed test or compare option. Values and defaults may hold ${name} placeholders, which are
 * replaced when the option is read, through the variables of the option's owner.
 */
public abstract class Option<T>
{
	private final String label;
	private String key;
	private final int index;
	private T value;
	private T defaultValue;
	private String dependencyString;
	private final List<String> dependencies = new ArrayList<>();
	private boolean required;
	private boolean inherited;
	private Function<String, String> variables = name -> null;
	private final List<OptionChangeListener<T>> listeners = new ArrayList<>();

	protected Option(String label, String key, T defaultValue, int index)
	{
		this.label = label;
		this.key = key;
		this.defaultValue = defaultValue;
		this.index = index;
	}

	/**
	 * Parses a value from its text form.
	 */
	protected abstract T parse(String text);

	/**
	 * The text form of a value, as parse reads it.
	 */
	public String toText(T value)
	{
		return value.toString();
	}

	/**
	 * Binds the option to its owner, whose variables resolve the placeholders. The key is taken
	 * from the owner when the option was made without one.
	 */
	public void setOwner(String key, Function<String, String> variables)
	{
		if (this.key == null)
		{
			this.key = key;
		}
		this.variables = variables;
	}

	public T createValue(String text)
	{
		return text == null || text.isEmpty() ? null : parse(resolve(text));
	}

	public T getValue()
	{
		return value == null ? null : parse(resolve(toText(value)));
	}

	public T getDefaultValue()
	{
		if (dependencyString != null)
		{
			return createValue(dependencyString);
		}
		return defaultValue == null ? null : parse(resolve(toText(defaultValue)));
	}

	public void setValue(T value)
	{
		T oldValue = this.value;
		this.value = value;
		for (OptionChangeListener<T> listener : new ArrayList<>(listeners))
		{
			listener.optionChanged(new OptionChangeEvent<>(oldValue, value));
		}
	}

	public void setValueWithoutNotification(T value)
	{
		this.value = value;
	}

	/**
	 * The value as it was set, placeholders not replaced; null when no value is set.
	 */
	public T getUnresolvedValue()
	{
		return value;
	}

	public void setDefaultValue(T defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	public void addDependency(String optionKey)
	{
		dependencies.add(optionKey);
	}

	public void setDependencyString(String pattern)
	{
		this.dependencyString = pattern;
	}

	public void setRequired(boolean required)
	{
		this.required = required;
	}

	public void setInherited(boolean inherited)
	{
		this.inherited = inherited;
	}

	public int getIndex()
	{
		return index;
	}

	public void addOptionChangeListener(OptionChangeListener<T> listener)
	{
		listeners.add(listener);
	}

	/**
	 * Appends &lt;option name="KEY" value="TEXT"/&gt; when a value is set.
	 */
	public void toXml(Element parent)
	{
		if (value != null)
		{
			Element option = parent.getOwnerDocument().createElement("option");
			option.setAttribute("name", key);
			option.setAttribute(getXmlAttribute(), toText(value));
			parent.appendChild(option);
		}
	}

	protected String getXmlAttribute()
	{
		return "value";
	}

	private String resolve(String text)
	{
		return PropertiesHelper.replace(text, variables);
	}
}
