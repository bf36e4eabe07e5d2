/*
 * Checks that JavaDocParser reads the method summary of both the javadoc8.html and javadoc9.html
 * resources, writing each method as name(type name;...)description| and comparing the result with
 * METHODS. A second check runs this class's main in a new JVM whose default charset is ISO-8859-1.
 * There, the older page's &nbsp; entities are replaced by raw no-break characters, and the same
 * result is expected.
 */
package ch.e2e.builder.jdp;

import static org.junit.Assert.assertEquals;

import ch.e2e.builder.jdp.ast.MethodDeclaration;
import ch.e2e.builder.jdp.ast.Parameter;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.Test;

public class JavaDocParserTest
{
	/**
	 * Three methods: each parameter ends in ';' and each method in '|', and size has no
	 * parameters.
	 */
	private static final String METHODS = "add(String name;)Adds a name.|join(List parts;char[] sep;)Joins the parts.|size()Returns the size.|";

	@Test
	public void readsMethodSummaryOfBothLayouts() throws Exception
	{
		for (String page : new String[] { "javadoc8.html", "javadoc9.html" })
		{
			assertEquals(page, METHODS, methods(new String(JavaDocParserTest.class.getResourceAsStream(page).readAllBytes(), StandardCharsets.UTF_8)));
		}
	}

	@Test
	public void readsRawNoBreakSpacesWhateverThePlatformCharset() throws Exception
	{
		// Uses the same java executable and class path; the child's output is decoded as UTF-8.
		Process java = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Dfile.encoding=ISO-8859-1", "-cp",
				System.getProperty("java.class.path"), JavaDocParserTest.class.getName()).start();
		assertEquals(METHODS, new String(java.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/**
	 * Prints the methods of the older page with its no-break spaces as characters, not entities.
	 */
	public static void main(String[] args) throws Exception
	{
		String page = new String(JavaDocParserTest.class.getResourceAsStream("javadoc8.html").readAllBytes(), StandardCharsets.UTF_8);
		System.out.print(methods(page.replace("&nbsp;", "\u00a0")));
	}

	private static String methods(String page) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		for (MethodDeclaration m : JavaDocParser.parse(new StringReader(page)))
		{
			sb.append(m.getName()).append('(');
			for (Parameter p : m.getParameters())
			{
				sb.append(p.getType()).append(' ').append(p.getName()).append(';');
			}
			sb.append(")").append(m.getDescription()).append('|');
		}
		return sb.toString();
	}
}
