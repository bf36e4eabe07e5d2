package ch.e2e.builder.jdp;

import ch.e2e.builder.jdp.ast.MethodDeclaration;
import ch.e2e.builder.jdp.ast.Parameter;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.tools.ant.util.ReaderInputStream;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Reads the method summary of a generated JavaDoc HTML page into MethodDeclarations, choosing the
 * parser by the table layout.
 */
public class JavaDocParser
{
	private static final char NBSP = '\u00a0';

	public static List<MethodDeclaration> parse(Reader reader) throws Exception
	{
		Document document = Jsoup.parse(new ReaderInputStream(reader, "UTF-8"), "UTF-8", "");

		// ":matches" tests a regex against each table's text, so every table whose text contains
		// "Method Summary" or "Methods" is selected.
		Elements methodSummary = document.select("table:matches(Method Summary|Methods)");
		return isJavaDoc9(methodSummary) ? parseJavaDoc9(methodSummary) : parseJavaDoc(methodSummary);
	}

	/**
	 * Parse JavaDoc 9.
	 * 
	 * @param methodSummary
	 *            the method summary block
	 * @return the list of methods
	 */
	private static List<MethodDeclaration> parseJavaDoc9(Elements methodSummary)
	{
		List<MethodDeclaration> methodDeclarations = new ArrayList<>();
		// Only rows with an id attribute are read; each must hold a linked th.colSecond and a
		// td.colLast, or get(0) throws.
		for (Element method : methodSummary.select("tr[id]"))
		{
			// method name
			String name = method.select("th.colSecond a[href]:eq(0)").get(0).text();

			// method signature
			String signature = method.select("th.colSecond").get(0).text();

			// method description
			// - remove the leading dash
			String description = trimDescription(method.select("td.colLast").get(0).text());

			methodDeclarations.add(newMethodDeclaration(name, signature, description));
		}

		return methodDeclarations;
	}

	/**
	 * Parse JavaDoc 8.
	 * 
	 * @param methodSummary
	 *            the method summary block
	 * @return the list of methods
	 */
	private static List<MethodDeclaration> parseJavaDoc(Elements methodSummary)
	{
		List<MethodDeclaration> methodDeclarations = new ArrayList<>();
		// The signature is the text up to the first ')' and the rest is the description; a cell
		// without ')' gives idx -1, an empty signature and the whole text as description.
		for (Element method : methodSummary.select("td:eq(1)"))
		{
			// method name
			String name = method.select("a[href]:eq(0)").get(0).text();

			// method signature and description
			String methodSignatureAndDescription = method.text();
			int idx = methodSignatureAndDescription.indexOf(')');

			// method signature
			String signature = methodSignatureAndDescription.substring(0, idx + 1);

			// method description
			// - remove the leading dash
			String description = trimDescription(methodSignatureAndDescription.substring(idx + 1));

			methodDeclarations.add(newMethodDeclaration(name, signature, description));
		}

		return methodDeclarations;
	}

	private static boolean isJavaDoc9(Elements methodSummary)
	{
		// Counted over all selected tables, so anything other than exactly one third header cell
		// falls back to the older parser.
		return methodSummary.select("th:eq(2)").size() == 1;
	}

	/**
	 * Drops every leading character that is not a letter or digit, e.g. "- Returns x" gives
	 * "Returns x"; text with none gives "".
	 */
	private static String trimDescription(String description)
	{
		int j = -1;
		for (int i = 0; j == -1 && i < description.length(); i++)
		{
			if (Character.isLetterOrDigit(description.charAt(i)))
			{
				j = i;
			}
		}

		return j == -1 ? "" : description.substring(j);
	}

	private static MethodDeclaration newMethodDeclaration(String name, String signature, String description)
	{
		return new MethodDeclaration(name, description, getParameters(signature));
	}

	private static List<Parameter> getParameters(String signature)
	{
		signature = signature.replaceAll("<.*?>(?=\\xa0)", "");

		// check if there are parameters
		List<String> parameterNames = parseParameterNames(signature);
		List<String> parameterTypes = parseParameterTypes(signature);

		int n = parameterNames.size();
		List<Parameter> parameters = new ArrayList<>(n);
		// The count comes from the names; the type list must be at least as long or get(i) throws.
		for (int i = 0; i < n; i++)
		{
			parameters.add(new Parameter(parameterTypes.get(i), parameterNames.get(i)));
		}

		return parameters;
	}

	private static List<String> parseParameterNames(String str)
	{
		// find parameter names
		// - the string is always: "&nbsp;var1,&nbsp;var2)"
		int preIndex = str.indexOf(NBSP);
		if (preIndex == -1)
		{
			return Collections.emptyList();
		}

		// parameters
		List<String> parameterNames = new ArrayList<>();
		String tailStr = str.substring(preIndex + 1);
		boolean done = false;
		while (!done)
		{
			int index = 0;
			char ch;

			// keep reading characters until we hit either the comma or end bracket
			for (ch = tailStr.charAt(index); ch != ',' && ch != ')'; ch = tailStr.charAt(index))
			{
				index++;
			}

			parameterNames.add(tailStr.substring(0, index));
			if (ch == ')')
			{
				done = true;
			}
			else
			{
				tailStr = tailStr.substring(index + 1);
				preIndex = tailStr.indexOf(NBSP);
				tailStr = tailStr.substring(preIndex + 1);
			}
		}

		return parameterNames;
	}

	private static List<String> parseParameterTypes(String str)
	{
		// parameters
		str = str.replace(NBSP, ' ');
		String[] strArray = str.split("\\s+");
		if (strArray.length < 2)
		{
			return Collections.emptyList();
		}

		// List for parameter types. Types can have wild card declarations and/or be arrays.
		List<String> parameterTypes = new ArrayList<>();

		// Get relevant part of string containing the type.
		// The string array contains the type and variable of each parameter (only at even indices).
		for (int i = 0; i < strArray.length; i += 2)
		{
			// The first token still carries the method name: remove everything until the first '('.
			int index = 0;
			char ch = strArray[i].charAt(index);
			if (i == 0 && strArray[i].contains("("))
			{
				while (ch != '(')
				{
					index++;
					ch = strArray[i].charAt(index);
				}
				// The following 'index++' is to position the 'index' behind the '('
				index++;
			}
			String subStr = strArray[i].substring(index);

			// Keep everything after the last '.', i.e. remove package prefix; a varargs '...' stays.
			int subIndex = 0;
			int typeEnd = subStr.endsWith("...") ? subStr.length() - 3 : subStr.length();

			// A '.' found only at index 0 leaves subIndex 0, so the token is kept unchanged.
			if (subStr.contains("."))
			{
				for (int j = 0; j < typeEnd; j++)
				{
					if (subStr.charAt(j) == '.')
					{
						subIndex = j;
					}
				}
				if (subIndex != 0)
				{
					subIndex++;
				}
			}
			parameterTypes.add(subStr.substring(subIndex));
		}

		return parameterTypes;
	}

}
