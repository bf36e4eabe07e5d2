/*
 * Parses the JavaDoc HTML page named by the first argument and prints, for each method the parser
 * returns, a signature line and then its description on an indented line.
 */
import ch.e2e.builder.jdp.JavaDocParser;
import ch.e2e.builder.jdp.ast.MethodDeclaration;
import ch.e2e.builder.jdp.ast.Parameter;

import java.io.FileReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.StringJoiner;

/** Prints the methods of a JavaDoc HTML page: java -cp target/RegTestRunner.jar examples/JavaDocMethods.java FILE.html */
public class JavaDocMethods
{
	public static void main(String[] args) throws Exception
	{
		// The file is read as UTF-8 and closed once every method has been printed, or when parsing
		// throws.
		try (Reader reader = new FileReader(args[0], StandardCharsets.UTF_8))
		{
			for (MethodDeclaration method : JavaDocParser.parse(reader))
			{
				// For a method put with parameters String key and int value, this builds
				// "put(String key, int value)"; a method without parameters gives "put()".
				StringJoiner signature = new StringJoiner(", ", method.getName() + "(", ")");
				for (Parameter parameter : method.getParameters())
				{
					signature.add(parameter.getType() + " " + parameter.getName());
				}
				System.out.println(signature + "\n\t" + method.getDescription());
			}
		}
	}
}
