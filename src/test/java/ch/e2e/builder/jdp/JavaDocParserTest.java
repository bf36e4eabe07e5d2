package ch.e2e.builder.jdp;

import static org.junit.Assert.assertEquals;

import ch.e2e.builder.jdp.ast.MethodDeclaration;
import ch.e2e.builder.jdp.ast.Parameter;

import java.io.InputStreamReader;

import org.junit.Test;

public class JavaDocParserTest
{
	@Test
	public void readsMethodSummaryOfBothLayouts() throws Exception
	{
		for (String page : new String[] { "javadoc8.html", "javadoc9.html" })
		{
			StringBuilder sb = new StringBuilder();
			for (MethodDeclaration m : JavaDocParser.parse(new InputStreamReader(getClass().getResourceAsStream(page), "UTF-8")))
			{
				sb.append(m.getName()).append('(');
				for (Parameter p : m.getParameters())
				{
					sb.append(p.getType()).append(' ').append(p.getName()).append(';');
				}
				sb.append(")").append(m.getDescription()).append('|');
			}
			assertEquals(page, "add(String name;)Adds a name.|join(List parts;char[] sep;)Joins the parts.|size()Returns the size.|", sb.toString());
		}
	}
}
