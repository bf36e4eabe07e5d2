/*
 * Holds a method's name, description and parameter list exactly as the constructor received them;
 * each getter returns the stored object itself, so the list is shared with the caller.
 */
package ch.e2e.builder.jdp.ast;

import java.util.List;

public class MethodDeclaration
{
	private final String name;
	private final String description;
	private final List<Parameter> parameters;

	public MethodDeclaration(String name, String description, List<Parameter> parameters)
	{
		this.name = name;
		this.description = description;
		this.parameters = parameters;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public List<Parameter> getParameters()
	{
		return parameters;
	}
}
