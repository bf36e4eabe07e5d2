package ch.e2e.test;

/**
 * A test or compare type of the registry: its name and its class.
 */
public class TestType
{
	private final String name;
	private final String className;

	public TestType(String name, String className)
	{
		this.name = name;
		this.className = className;
	}

	public String getName()
	{
		return name;
	}

	public Object newInstance() throws Exception
	{
		return Class.forName(className).getDeclaredConstructor().newInstance();
	}
}
