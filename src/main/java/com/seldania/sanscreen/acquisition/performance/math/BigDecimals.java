/*
 * Null-tolerant BigDecimal helpers: parsing from text or a Long, addition that skips null
 * operands, multiplication that gives null if any operand is null, and a string form with trailing
 * fractional zeros removed. valueOf(String) relies on isZero to map any zero text to a plain zero,
 * and trim(BigDecimal) works on the value's toString output.
 */
package com.seldania.sanscreen.acquisition.performance.math;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

public class BigDecimals {
	public static final BigDecimal ONE_HUNDRED = BigDecimal.valueOf(100);

	public static BigDecimal valueOf(String text) {
		if (text != null) {
			text = text.trim();

			if (!text.isEmpty()) {
				// Text such as "0.00" yields BigDecimal.ZERO with scale 0 instead of a zero with
				// scale 2. Other text goes to the BigDecimal constructor, which throws
				// NumberFormatException when it cannot parse it.
				return (isZero(text) ? BigDecimal.ZERO : new BigDecimal(text));
			}
		}

		return null;
	}

	public static BigDecimal valueOf(Long value) {
		return (value == null ? null : BigDecimal.valueOf(value));
	}

	/**
	 * A null operand counts as absent, not as zero, so null comes back only when both are null.
	 */
	public static BigDecimal add(BigDecimal d1, BigDecimal d2) {
		if (d1 == null) {
			return d2;
		}

		if (d2 == null) {
			return d1;
		}

		return d1.add(d2);
	}

	/**
	 * Null when values is null, empty or all null; for example (null, 2, 3) gives 5.
	 */
	public static BigDecimal sum(BigDecimal... values) {
		BigDecimal sum = null;

		if (values != null) {
			for (BigDecimal value : values) {
				sum = add(sum, value);
			}
		}

		return sum;
	}

	public static BigDecimal multiply(BigDecimal d1, BigDecimal d2) {
		if ((d1 == null) || (d2 == null)) {
			return null;
		}

		return d1.multiply(d2);
	}

	public static BigDecimal multiply(BigDecimal d1, BigDecimal d2, BigDecimal... decimals) {
		if ((d1 == null) || (d2 == null)) {
			return null;
		}

		BigDecimal p = d1.multiply(d2);

		for (BigDecimal d : decimals) {
			if (d == null) {
				return null;
			}

			p = p.multiply(d);
		}

		return p;
	}

	/**
	 * True only for text made of '0' and at most one '.', with at least one '0': "0", "00.0" and
	 * ".0" pass, while "." and "-0" do not.
	 */
	public static boolean isZero(String text) {
		if (StringUtils.isEmpty(text)) {
			return false;
		}

		boolean hasZero = false;
		int dotCount = 0;

		for (int i = text.length() - 1; i >= 0; i--) {
			switch (text.charAt(i)) {
			case '0':
				hasZero = true;
				break;

			case '.':
				dotCount++;
				break;

			default:
				return false;
			}
		}

		return (hasZero && (dotCount <= 1));
	}

	public static String trim(BigDecimal value) {
		return (value == null ? null : trim(value.toString()));
	}

	public static String trim(String value) {
		if (value == null) {
			return null;
		}

		// Trim whitespace:

		value = value.trim();

		if (value.isEmpty()) {
			return "";
		}

		// Return if there's no decimal point:

		if (value.indexOf('.') < 0) {
			return value;
		}

		int len = value.length();
		int index = len;

		// Find the last non-zero character:

		while ((index >= 0) && (value.charAt(index - 1) == '0')) {
			index--;
		}

		// Drop a trailing decimal point (if necessary):

		if ((index > 0) && (value.charAt(index - 1) == '.')) {
			index--;
		}

		// If no changes needed then return:

		if (index == len) {
			return value;
		}

		// Return "0" if nothing is left:

		return (index == 0 ? "0" : value.substring(0, index));
	}
}
