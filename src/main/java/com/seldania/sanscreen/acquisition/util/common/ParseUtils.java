package com.seldania.sanscreen.acquisition.util.common;

import com.google.common.base.Strings;
import com.seldania.sanscreen.acquisition.performance.math.BigDecimals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class ParseUtils
{
    private static final Logger logger = Logger.getLogger(ParseUtils.class);

    /**
     * The delimiter is a regular expression, and trailing empty pieces are dropped. "a, b,," with
     * "," gives ["a", "b"]. Null input gives an empty array.
     */
    public static String[] parseStringList(String s, String delimiter)
	{
		if (s != null)
		{
			String[] split = s.split(delimiter);
			List<String> ipList = new ArrayList<String>();
			for (String ip : split)
			{
				ipList.add(ip.trim());
			}
	
			return ipList.toArray(new String[0]);
		}
		else
		{
			return ArrayUtils.EMPTY_STRING_ARRAY;
		}
	}

	public static String toStringList(Collection c)
	{
		return toSeparatedString(c, ',');
	}

    public static String toSpaceSeparatedString(Collection c) {
        return toSeparatedString(c, ' ');
    }

    /**
     * Converts the given collection to a string separated by the given separator
     * @param c the collection
     * @param separator the separator
     * @return string
     */
    public static String toSeparatedString(Collection c, char separator)
	{
		if (c == null || c.isEmpty())
		{
			return "";
		}
		else
		{
			// Elements are joined by toString, and null elements become empty text.
			return StringUtils.join(c, separator);
		}
	}

	/**
	 * Returns the text after the first quote, up to the next quote or the end. 'x "hi" y' gives
	 * hi, 'x "open' gives open, and no quote gives null.
	 */
	public static String extractFirstQuotedString (String str)
	{
		if (str != null)
		{
			int index1 = str.indexOf('"');
			if (index1 >= 0)
			{
				int index2 = str.indexOf('"', index1 + 1);
				
				if (index2 < 0)
				{
					index2 = str.length();
				}
				
				return str.substring(index1 + 1, index2);
			}
		}
		return null;
	}
	
	/**
	 * Drops bracketed text, including nested brackets. "a(b(c)d)e)f" gives "aef". A stray ')'
	 * never makes the count negative, so later text is kept. An unclosed '(' drops the rest.
	 */
	public static String stripParenthesis (String str)
	{
		if (str == null)
		{
			return null;
		}
		int len = str.length();
		StringBuilder result = new StringBuilder (len);
		
		int openCount = 0;
		
		for (int i = 0; i < len; i ++)
		{
			char c = str.charAt(i);
			if (c == '(')
			{
				openCount ++;
			}
			else if (c == ')')
			{
				openCount = Math.max(0, openCount - 1);
			}
			else if (openCount == 0)
			{
				result.append(c);
			}
		}
		
		return result.toString ();
	}
	
	public static String extractLeadingWhitespace(String line) {
		// Null is treated as empty, so the result is never null.
		line = Strings.nullToEmpty(line);
		StringBuilder leadingWhitespace = new StringBuilder();

		for (int i = 0, len = line.length(); i < len; ++i) {
			if (Character.isWhitespace(line.charAt(i))) {
				leadingWhitespace.append(line.charAt(i));
			} else {
				break;
			}
		}

		return leadingWhitespace.toString();
	}

	/**
	 * This converts the int values that are too big for a java long into
	 * something java understands, by ensuring that they have a trailing decimal point '.0'.
	 * <p>
	 * The formal mapping is:
	 * input json number outside the java long range -> input json value with decimal appended
	 * input json number within the java long range -> input json value untouched
	 * </p>
	 * @param string raw JSON string
	 * @return JSON string modified to ensure that big values don't cause java exceptions on ingestion. 
	 */
	public static String largeJsonIntValsToDecimal (String string) {
		boolean isEscape = false; 
		boolean isQuote = false;
		boolean prefixDetected = false;
		// Digits that follow a ':' outside a string are held back from bigIntStartIndex until a
		// terminator arrives. {"a":9223372036854775808} becomes {"a":9223372036854775808.0}, and
		// {"a":5} is unchanged.
		char[] chars = string.toCharArray();
		int lastIndex = chars.length - 1;
		int currentIndex = -1;
		int bigIntStartIndex = -1;
		StringBuilder resultBuilder = new StringBuilder(chars.length + 10);
				
		for (char c: chars) {
			boolean appendChar = true;
			currentIndex++;
			
			switch (c) {
				case '"':
					// don't process the quote if it is escaped - ie \"
					if (!isEscape) {
						isQuote = !isQuote;
					}
					break;
									
				case '\\':
					isEscape = !isEscape;
					break;
				
				default:                                        	
					// Any digit - outside of a String is potentially part of a number we wish to discover
					boolean isDigit = Character.isDigit(c);
					if (isDigit && !isQuote) {
						if (prefixDetected) {							        			
							appendChar = false;
							if (bigIntStartIndex == -1) {
								bigIntStartIndex = currentIndex;
							} 
						}
						
					} else {
						// Once we hit a char ending the collected digits, process them
						if (bigIntStartIndex != -1) {
						
							String subString = string.substring(bigIntStartIndex, currentIndex);
							
							// A whitespace, ',' or '}' ends the number and it is converted if needed;
							// otherwise the digits are put back unchanged, unless the char is a digit
						
							if (Character.isWhitespace(c) || ',' == c || '}' == c) { 
								// Only here can ".0" be added. Any other terminator, such as '.'
								// in 1.5, writes the digits back unchanged.
								resultBuilder.append(longStringToDecimalStringIfNeed(subString)); 
							} else {
								if (!isDigit) {
									resultBuilder.append(subString);
								}
							}
        				
        					// reset the string and kill the accrued prefix
							prefixDetected = false;
							// The prefix is used up by the first number, so only a value directly
							// after ':' is examined.
							bigIntStartIndex = -1; 
						
						} else {
							// only detect the prefix if the char if not in a String
							// this helps skip past the names of strings
							if (':' == c && !isQuote) {
								prefixDetected = true; 
							}	
						}
					}
					
					break;
			}
				
			if (appendChar) {
				resultBuilder.append(c);	
			} else {
				if (currentIndex == lastIndex && bigIntStartIndex > -1) {
					// Input that ends in held-back digits would otherwise lose them, because the
					// loop never sees a terminator.
					resultBuilder.append(longStringToDecimalStringIfNeed(string.substring(bigIntStartIndex)));
				}
			}
		
			if (c != '\\') {
				isEscape = false;
			}
		}	
		
		return resultBuilder.toString();
	}

	/**
	 * Appends '.0' to the given int string if it cannot be parsed as a long.
	 * 
	 * @param longString
	 * @return Returns a good JSON number string.	If the int string given does not need to be fixed, it is returned unchanged.
	 */
	private static String longStringToDecimalStringIfNeed(String longString) {
	
	    try {
	    	// The parse here is to just check the string against the java long range.
	    	// All values outside that range will throw an NFE. 
	    	Long.parseLong(longString);
	    	return longString;
		} catch (NumberFormatException nfe) {
			return longString + ".0";
		}
	}

    /**
     * Whitespace-only text counts as non-empty. A null array, or no match, gives null.
     */
    public static String firstNotEmpty(String... values) {
        if (values != null) {
            for (String value : values) {
                if (StringUtils.isNotEmpty(value)) {
                    return value;
                }
            }
        }
        return null;
    }

    public static Boolean parseBoolean(final String val) {
        // Empty or null gives null. Any text other than "true" in any case gives FALSE.
        return StringUtils.isNotEmpty(val) ? Boolean.valueOf(val.toLowerCase()) : null;
    }

    public static Integer parseInteger(final String val) {
        try {
            // Not trimmed: " 5" fails, logs a warning and gives null.
            return StringUtils.isNotEmpty(val) ? Integer.valueOf(val) : null;
        } catch (NumberFormatException nfe) {
            logger.warn(String.format("Failed to parse Integer value from: '%s'", val));
            return null;
        }
    }

    public static Long parseLong(final String val) {
        try {
            return StringUtils.isNotEmpty(val) ? Long.valueOf(val) : null;
        } catch (NumberFormatException nfe) {
            logger.warn(String.format("Failed to parse Long value from: '%s'", val));
            return null;
        }
    }

    public static Double parseDouble(final String val) {
        try {
            // Double.valueOf ignores leading and trailing whitespace, unlike the Integer and Long
            // variants.
            return StringUtils.isNotEmpty(val) ? Double.valueOf(val) : null;
        } catch (NumberFormatException nfe) {
            logger.warn(String.format("Failed to parse Double value from: '%s'", val));
            return null;
        }
    }

    public static SimpleDateFormat getSimpleDateFormat(final String dateFormat) {
        // Locale.US keeps month and day names in English. Each call returns a new instance, since
        // SimpleDateFormat instances are not thread-safe.
        return getSimpleDateFormat(dateFormat, Locale.US);
    }

    public static SimpleDateFormat getSimpleDateFormat(final String dateFormat, final Locale loc) {
        return new SimpleDateFormat(dateFormat, loc);
    }

    public static boolean isCapacityStringOverflow(String val) {
        // A value equal to Long.MAX_VALUE also counts as overflow, so only values below it return
        // false.
        if (StringUtils.isNotEmpty(val)
                && BigDecimals.valueOf(val).compareTo(BigDecimals.valueOf(Long.valueOf(Long.MAX_VALUE))) > 0) {
            logger.warn(String.format("Capacity number '%s' is larger than Long.MAX_VALUE", val));
            return true;
        } else if (StringUtils.isNotEmpty(val)
                && BigDecimals.valueOf(val).compareTo(BigDecimals.valueOf(Long.valueOf(Long.MAX_VALUE))) == 0) {
            logger.warn(String.format("Capacity number '%s' is equal to Long.MAX_VALUE", val));
            return true;
        }
        return false;
    }
}
