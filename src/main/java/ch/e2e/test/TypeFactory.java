package ch.e2e.test;

import ch.e2e.resource.MultiMapProperties;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The registry of test and compare types; names are found regardless of case.
 */
public class TypeFactory
{
	private static final TypeFactory INSTANCE = new TypeFactory();

	private final Map<String, TestType> types = new HashMap<>();

	public static TypeFactory getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Adds each "TypeName:fully.qualified.Class" value; an existing name is only replaced when
	 * override is set.
	 */
	public void addTypes(MultiMapProperties properties, boolean predefined, boolean override)
	{
		for (String value : properties.getValues())
		{
			int separator = value.indexOf(':');
			String name = value.substring(0, separator).trim();
			String key = name.toLowerCase(Locale.ROOT);
			if (override || !types.containsKey(key))
			{
				types.put(key, new TestType(name, value.substring(separator + 1).trim()));
			}
		}
	}

	public TestType getType(String typeName) throws Exception
	{
		TestType type = typeName == null ? null : types.get(typeName.toLowerCase(Locale.ROOT));
		if (type == null)
		{
			throw new Exception("Unknown test type '" + typeName + "'.");
		}
		return type;
	}
}
