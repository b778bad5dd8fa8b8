package com.seldania.sanscreen.acquisition.common;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;

/**
 * Checks and formats 64-bit World Wide Names, written as eight colon-separated hex byte pairs
 * ("50:06:04:8A:CC:C8:6A:32").
 */
public final class WwnUtil {

	private static final Pattern WWN_PATTERN = Pattern.compile("([0-9A-F]{2}:){7}[0-9A-F]{2}");
	private static final Pattern WWN_PATTERN_IGNORE_CASE = Pattern.compile("([0-9A-Fa-f]{2}:){7}[0-9A-Fa-f]{2}");
	private static final Pattern ZERO_WWN_PATTERN = Pattern.compile("(00:){7}00");
	private static final Pattern HEX_DIGITS = Pattern.compile("[0-9A-Fa-f]{16}");

	private WwnUtil() {
	}

	/**
	 * Thrown when a text can not be read as a WWN.
	 */
	public static class InvalidWWNException extends FrameworkException {
		public InvalidWWNException(String message) {
			super(message);
		}
	}

	/**
	 * A formatted WWN in either letter case that is not all zeros.
	 */
	public static boolean isValidWWN(String wwn) {
		return isValidWWN(wwn, false, true);
	}

	/**
	 * @param allowZero whether the all-zero WWN (00:00:00:00:00:00:00:00) is accepted
	 * @param ignoreCase whether lower-case hex digits are accepted
	 */
	public static boolean isValidWWN(String wwn, boolean allowZero, boolean ignoreCase) {
		if (wwn == null) {
			return false;
		}
		if (!(ignoreCase ? WWN_PATTERN_IGNORE_CASE : WWN_PATTERN).matcher(wwn).matches()) {
			return false;
		}
		return allowZero || !ZERO_WWN_PATTERN.matcher(wwn).matches();
	}

	/**
	 * Like {@link #isValidWWN(String)}, but a null or empty text is accepted too.
	 */
	public static boolean isValidWWNOrEmpty(String wwn) {
		return StringUtils.isEmpty(wwn) || isValidWWN(wwn);
	}

	/**
	 * Formats a WWN given as 16 hex digits, with or without colons, as eight upper-case
	 * colon-separated byte pairs; "500507680140abcd" gives "50:05:07:68:01:40:AB:CD".
	 */
	public static String formatWWN(String wwn) throws InvalidWWNException {
		String digits = wwn == null ? null : wwn.trim().replace(":", "");
		if (digits == null || !HEX_DIGITS.matcher(digits).matches()) {
			throw new InvalidWWNException("Invalid WWN: " + wwn);
		}
		StringBuilder sb = new StringBuilder(23);
		for (int i = 0; i < digits.length(); i += 2) {
			if (i > 0) {
				sb.append(':');
			}
			sb.append(digits, i, i + 2);
		}
		return sb.toString().toUpperCase();
	}
}
