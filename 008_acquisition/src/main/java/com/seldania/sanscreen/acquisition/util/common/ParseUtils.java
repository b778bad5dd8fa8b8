package com.seldania.sanscreen.acquisition.util.common;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class ParseUtils {
	
	private static final Logger logger = Logger.getLogger(ParseUtils.class);

	/**
	 * Split the input string using the given delimiter and trim the generated
	 * tokens if there are any. Blank strings remain blank.
	 *
	 * @param string  The input string to be split. <code>Null</code> string results
	 *                in an empty token array
	 * @param delimiter The delimiter used to split the input string
	 * @return A trimmed String array.
	 */
	public static String [] parseStringList(String string, String delimiter) {
		if (string != null) {
			// The delimiter is a regular expression, so "|" or "." must be escaped. Trailing empty
			// tokens are dropped; inner ones stay as "".
			String [] split = string.split(delimiter);
			List<String> ipList = new ArrayList<String>();
			for (String ip : split) {
				ipList.add(ip.trim());
			}

			return ipList.toArray(new String[0]);
		} else {
			// A null input gives a shared, zero-length array, never null.
			return ArrayUtils.EMPTY_STRING_ARRAY;
		}
	}
	
	public static String toStringList(Collection c) {
		return toSeparatedString(c, ',');
	}

	public static String toSpaceSeparatedString(Collection c) {
		return toSeparatedString(c, ' ');
	}
	
	public static String toSeparatedString(Collection c, char separator) {
		// Null or empty collections give "". Null elements come out as empty text between
		// separators.
		return (c != null && !c.isEmpty())
				? StringUtils.join(c, separator) : "";
	}
	
	/**
	 * Returns the text after the first double quote, up to the next one, or to the end if it is
	 * unclosed. For example, a "bc" d gives bc, and a "bc gives bc. Null input, or input with no
	 * quote, gives null.
	 */
	public static String extractFirstQuotedString(String str) {
		if (str != null) {
			int i = str.indexOf('\"');
			
			if (i >= 0) {
				int j = str.indexOf('\"', i + 1);
				
				if (j < 0) {
					j = str.length();
				}
				
				return str.substring(i + 1, j);
			}
		}
		
		return null;
	}
	
	/**
	 * Removes any parenthesized part, including the parentheses, from the input string.
	 * 
	 * <pre>
	 * Example: "a(bc(d)e)f(g)h" will return "afh".
	 * </pre>
	 * 
	 * @param str
	 * @return The input string without parenthesized parts or <code>null</code> if input was
	 *         <code>null</code>.
	 */
	public static String stripParenthesis(String str) {
		if (str == null) {
			return null;
		}
		
		final int len = str.length();
		final StringBuilder result = new StringBuilder(len);
		int parenthesesLevel = 0;
		
		for (int i = 0; i < len; i++) {
			final char c = str.charAt(i);
			
			if (c == '(') {
				parenthesesLevel += 1;
			} else if (c == ')') {
				// A stray ')' clamps the depth at 0 so the text after it is kept: "a)b" gives
				// "ab". An unclosed '(' drops everything after it.
				parenthesesLevel = Math.max(0, parenthesesLevel - 1);
			} else if (parenthesesLevel == 0) {
				result.append(c);
			}
		}
		
		return result.toString();
	}
	
	/**
	 * Get leading whitespace from the input string.
	 * 
	 * @param string  The string from which whitespaces are to be extracted
	 * @return a string containing all leading whitespaces, might be empty.
	 */
	public static String extractLeadingWhitespace(String string) {
		// Null is treated as "", so the result is never null.
		string = Strings.nullToEmpty(string);
		final StringBuilder whitespace = new StringBuilder();
		final int len = string.length();
		
		for (int i = 0; i < len && Character.isWhitespace(string.charAt(i)); i++) {
			whitespace.append(string.charAt(i));
		}
		
		return whitespace.toString();
	}

	/**
	 * An unquoted run of digits after ':' is held back until it ends. If a whitespace, ',' or '}'
	 * ends it and the run does not fit a long, ".0" is appended so a JSON reader takes it as a
	 * decimal. For example, "a":99999999999999999999} becomes "a":99999999999999999999.0}. Any
	 * other ending, such as ']' or '.', writes the digits unchanged.
	 */
	public static String largeJsonIntValsToDecimal(String string) {
		

		boolean escape = false;
		boolean inQuotes = false;
		boolean inPrefix = false;

		int len = (string == null) ? 0 : string.length();
		int last = len - 1;
		int index = -1;
		int largeStart = -1;
		
		StringBuilder json = new StringBuilder(len + 10);
		
		for(char c : string.toCharArray()) {

			index += 1;
			
			boolean writeChar = true;
			switch(c) {
			case '"':
				// A quote after an odd run of backslashes is escaped text and does not end the string.
				if (!escape) {
					inQuotes = !inQuotes;
				}
				escape = false;
				break;
			case '\\':
				escape = !escape;
				break;
			default:
				escape = false;
				boolean isDigit = Character.isDigit(c);
				
				if (isDigit && !inQuotes) {
					if (inPrefix) {
						writeChar = false;
						if (largeStart == -1)
							largeStart = index;
					}
				}
				else if (largeStart != -1) {
					String num = string.substring(largeStart, index);
					
					if (Character.isWhitespace(c) || ',' == c || '}' == c)
						json.append(longStringToDecimalStringIfNeed(num));
					else if (!isDigit)
						json.append(num);
					
					inPrefix = false;
					largeStart = -1;
				}
				else if (':' == c && !inQuotes)
					inPrefix = true;
				break;
			}

			if (writeChar) {
				json.append(c);
			}
			else if (index == last && largeStart > -1) {
				json.append(longStringToDecimalStringIfNeed(string.substring(largeStart)));
			}
		}
		
		return json.toString();
	}
	
	private static String longStringToDecimalStringIfNeed(String num) {
		try {
			// Parsed only as a range check: any run too large for a long gets ".0".
			Long.parseLong(num);
		}
		catch(NumberFormatException nfe) {
			num = num + ".0";
		}
		return num;
	}
	
	/**
	 * Return the first not empty or null entry from the specified values.
	 * <pre>
	 * Examples:
	 * 	firstNotEmpty(null, "b", "c") = "b"
	 * 	firstNotEmpty(null, null, "c") = "c"
	 * 	firstNotEmpty(null, null, null) = null
	 * </pre>
	 *
	 * @param values
	 * @return The first value not empty or <code>null</code>, if no non empty value exists.
	 */
	public static String firstNotEmpty(String ...values) {
		if (values != null) {
			for (String val : values) {
				if (StringUtils.isNotEmpty(val)) {
					return val;
				}
			}
		}
		
		return null;
	}
	
	public static Boolean parseBoolean(String val) {
		// Boolean.valueOf already ignores case: "TRUE" gives true, any other non-empty text gives
		// false, and null or "" gives null.
		return StringUtils.isNotEmpty(val) ? Boolean.valueOf(val.toLowerCase()) : null;
	}

	/**
	 * Null, "" and text that cannot be parsed all return null, so a caller cannot tell a missing
	 * value from a malformed one.
	 */
	public static Integer parseInteger(String val) {
		try {
			return StringUtils.isNotEmpty(val) ? Integer.valueOf(val) : null;
		}
		catch(NumberFormatException nfe) {
			logger.warn(String.format("Failed to parse Integer value from: '%s'", val));
			return null;
		}
	}
	
	public static Long parseLong(String val) {
		try {
			return StringUtils.isNotEmpty(val) ? Long.valueOf(val) : null;
		}
		catch(NumberFormatException nfe) {
			logger.warn(String.format("Failed to parse Long value from: '%s'", val));
			return null;
		}
	}
	
	public static Double parseDouble(String val) {
		try {
			return StringUtils.isNotEmpty(val) ? Double.valueOf(val) : null;
		}
		catch(NumberFormatException nfe) {
			logger.warn(String.format("Failed to parse Double value from: '%s'", val));
			return null;
		}
	}
}
