/*
 * Pairs a parameter's type with its name; both are fixed at construction and make up the entries
 * of a MethodDeclaration's list.
 */
package ch.e2e.builder.jdp.ast;

public class Parameter
{
	private final String type;
	private final String name;

	public Parameter(String type, String name)
	{
		this.type = type;
		this.name = name;
	}

	public String getType()
	{
		return type;
	}

	public String getName()
	{
		return name;
	}
}
