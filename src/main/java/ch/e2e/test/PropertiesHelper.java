package ch.e2e.test;

import java.io.File;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

/**
 * Replaces ${name} placeholders: through the given variables first, then through a copy of the
 * system properties. ${name.name} gives the file name of the value of name. Unknown placeholders
 * stay as written.
 */
public class PropertiesHelper
{
	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

	/**
	 * Placeholders that name each other in a circle stop at this depth.
	 */
	private static final int MAX_DEPTH = 20;

	private static Properties systemProperties = (Properties) System.getProperties().clone();

	private static int depth = 0;

	public static void resetSystemProperties()
	{
		systemProperties = (Properties) System.getProperties().clone();
	}

	public static String getAttribute(Element element, String attributeName, Map<String, String> properties)
	{
		return replace(element.getAttribute(attributeName), properties::get);
	}

	public static synchronized String replace(String text, Function<String, String> variables)
	{
		if (text == null || text.indexOf("${") < 0 || depth > MAX_DEPTH)
		{
			return text;
		}
		depth++;
		try
		{
			Matcher matcher = PLACEHOLDER.matcher(text);
			StringBuilder result = new StringBuilder();
			while (matcher.find())
			{
				String value = lookup(matcher.group(1), variables);
				matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : value));
			}
			matcher.appendTail(result);
			return result.toString();
		}
		finally
		{
			depth--;
		}
	}

	private static String lookup(String name, Function<String, String> variables)
	{
		String value = variables.apply(name);
		if (value == null)
		{
			value = systemProperties.getProperty(name);
		}
		if (value == null && name.endsWith(".name"))
		{
			String file = lookup(name.substring(0, name.length() - ".name".length()), variables);
			value = file == null ? null : new File(file).getName();
		}
		return value;
	}
}
