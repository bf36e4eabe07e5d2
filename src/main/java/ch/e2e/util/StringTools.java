package ch.e2e.util;

import java.util.regex.Pattern;

public class StringTools
{
	/**
	 * Splits at each occurrence of the separator; empty parts are kept.
	 */
	public static String[] split(String text, String separator)
	{
		return text.split(Pattern.quote(separator), -1);
	}
}
