package com.seldania.sanscreen.acquisition.performance.math;

import java.io.Serializable;
import java.math.BigInteger;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * A high-precision numeric type, implemented using BigIntegers to represent numerator/denominator of a fraction, with
 * support of an "undefined" value to avoid NPE.
 * <p/>
 * The undefined value is internally represented by {@code numerator} and {@code denominator} being both {@code null}.
 * <p/>
 * Note - this class is intended to be used as an immutable type.
 * 
 */
@SuppressWarnings("PMD.BigIntegerInstantiation")
public class Numeric extends Number implements Comparable<Numeric>, Serializable {

	/**
	 * Keep this fixed so that serialized values can still be read back.
	 */
	private static final long serialVersionUID = 5663867151149802767L;

	private static final Logger logger = Logger.getLogger(Numeric.class);

	public static final Numeric UNDEFINED = new Numeric();
	public static final Numeric ZERO = new Numeric(BigInteger.ZERO);
	public static final Numeric ONE = Numeric.valueOf(1L);
	public static final Numeric MINUS_ONE = Numeric.valueOf(-1L);
	public static final Numeric ONE_HUNDRED = Numeric.valueOf(100L);
	public static final Numeric MINUS_ONE_HUNDRED = Numeric.valueOf(-100L);

	private static final BigInteger MIN_LONG = BigInteger.valueOf(Long.MIN_VALUE);
	private static final BigInteger MAX_LONG = BigInteger.valueOf(Long.MAX_VALUE);

	private static final BigInteger MIN_INT = BigInteger.valueOf(Integer.MIN_VALUE);
	private static final BigInteger MAX_INT = BigInteger.valueOf(Integer.MAX_VALUE);

	// constructor used by UNDEFINED ctor - note that both numerator and denominator are null in this case
	private Numeric() {
		numerator = null;
		denominator = null;
	}

	private Numeric(BigInteger numerator) {
		this(numerator, BigInteger.ONE);
	}

	/**
	 * Invariant: the denominator is positive, the numerator carries the sign, and the fraction is
	 * reduced. equals and hashCode depend on this. For example, 6/-4 is stored as -3/2. A zero
	 * numerator keeps its denominator, so valueOf(BigInteger, BigInteger) and the arithmetic
	 * methods return ZERO instead.
	 */
	private Numeric(BigInteger numerator, BigInteger denominator) {
		if (numerator == null || denominator == null || denominator.signum() == 0) {
			// this should never happen
			throw new InternalError("Invalid arguments: " + numerator + "/" + denominator);
		}

		if (denominator.signum() < 0) {
			// make sure the numerator carries the sign
			numerator = numerator.negate();
			denominator = denominator.negate();
		}

		if (!isZero(numerator) && !BigInteger.ONE.equals(denominator)) {
			// make sure non-integer fractions are reduced
			final BigInteger gcd = numerator.gcd(denominator);
			if (gcd.compareTo(BigInteger.ONE) > 0) {
				numerator = numerator.divide(gcd);
				denominator = denominator.divide(gcd);
			}
		}

		this.numerator = numerator;
		this.denominator = denominator;
	}

	public static Numeric valueOf(BigInteger b) {
		return (b != null ? new Numeric(b) : UNDEFINED);
	}

	public static Numeric valueOf(BigInteger n, BigInteger d) {
		if (n == null || d == null || isZero(d)) {
			return UNDEFINED;
		}

		return (isZero(n) ? ZERO : new Numeric(n, d));
	}

	public static Numeric valueOf(Long n) {
		return (n != null ? valueOf(n.longValue()) : UNDEFINED);
	}

	public static Numeric valueOf(long n) {
		return (n == 0 ? ZERO : new Numeric(BigInteger.valueOf(n)));
	}

	public static Numeric valueOf(long n, long d) {
		if (d == 0) {
			return UNDEFINED;
		}

		if (n == 0) {
			return ZERO;
		}

		if (d < 0) {
			n = -n;
			d = -d;
		}

		return new Numeric(BigInteger.valueOf(n), BigInteger.valueOf(d));
	}

	public static Numeric valueOf(Double d) {
		return (d != null ? valueOf(d.doubleValue()) : UNDEFINED);
	}

	/**
	 * The result is the exact binary value of d, so any denominator is a power of two. 0.1 does
	 * not become 1/10. Both 0.0 and -0.0 give ZERO.
	 */
	public static Numeric valueOf(double d) {
		if (d == 0.0d) {
			return ZERO;
		}

		// Extract the exponent bits
		final long bits = Double.doubleToLongBits(d);
		int exponent = (int) ((bits >>> 52) & 0x7ffL);

		// An all-ones exponent means NaN or infinity, which have no numeric value
		if (exponent == 0x7ff) {
			return UNDEFINED;
		}

		// Denormal domain: Numbers very close to zero are stored with an exponent
		// of zero and the effective accuracy is limited, so simply truncate to zero
		if (exponent == 0) {
			return ZERO;
		}

		// Remove bias
		exponent -= 1023;

		// Add back implicit "1" bit
		long mantissa = bits & 0xfffffffffffffL;
		mantissa |= 0x10000000000000L;

		// Remove trailing zero bits to reduce the denominator as much as possible
		final int numZeros = Long.numberOfTrailingZeros(mantissa);
		mantissa >>>= numZeros;

		// If negative, flip back to a negative value, same as d
		if (bits < 0) {
			mantissa = -mantissa;
		}

		// Set the final numerator / denominator
		final int significantBits = (52 - numZeros);
		// The value is mantissa × 2^exponent. For 0.75: the unbiased exponent is -1, dropping 51
		// zeros leaves mantissa 3 with 1 significant bit, and the exponent becomes -2, which gives
		// 3/4.
		exponent -= significantBits;

		if (exponent > 0) {
			// Positive exponent, so the denominator becomes 1
			return new Numeric(BigInteger.valueOf(mantissa).shiftLeft(exponent));
		} else if (exponent < 0) {
			// Negative exponent
			return new Numeric(BigInteger.valueOf(mantissa), BigInteger.ONE.shiftLeft(-exponent));
		} else {
			// Exponent of zero, so this is a plain double and doesn't need a denominator
			return Numeric.valueOf(mantissa);
		}
	}

	/**
	 * Accepts only integers and decimal notation. "12.5" gives 125/10, reduced to 25/2; "3." gives
	 * 3; ".5" gives 1/2. A fraction like "1/2", exponent notation and other bad text give
	 * UNDEFINED, logged only at debug level.
	 */
	public static Numeric valueOf(String text) {
		if (StringUtils.isBlank(text)) {
			return UNDEFINED;
		}

		text = text.trim();

		try {
			// Check for decimal point:
			int index = text.indexOf('.');

			if (index >= 0) {
				// Decimal fraction notation (no divider)
				final String strNoDecimalPoint = (text.substring(0, index) + text.substring(index + 1));
				final int numDecimalDigits = text.length() - index - 1;

				if (numDecimalDigits > 0) {
					final BigInteger decNum = new BigInteger(strNoDecimalPoint);
					final BigInteger decDenom = BigInteger.TEN.pow(numDecimalDigits);
					return valueOf(decNum, decDenom);
				}

				return new Numeric(new BigInteger(strNoDecimalPoint));
			}

			// Regular integer
			return new Numeric(new BigInteger(text));
		} catch (NumberFormatException e) {
			if (logger.isDebugEnabled()) {
				logger.debug("Failed to convert value of " + text + ": " + e.getMessage());
			}

			return UNDEFINED;
		}
	}

	public static Numeric valueOf(Numeric n) {
		return (n != null ? n : UNDEFINED);
	}

	public final boolean isDefined() {
		return (numerator != null);
	}

	public static boolean isDefined(Numeric value) {
		return (value == null ? false : value.isDefined());
	}

	public final boolean isUndefined() {
		return (numerator == null);
	}

	public static boolean isUndefined(Numeric value) {
		return (value == null ? true : value.isUndefined());
	}

	public final boolean isZero() {
		return isZero(numerator);
	}

	public static boolean isZero(Numeric n) {
		return (n == null ? false : n.isZero());
	}

	private static boolean isZero(BigInteger value) {
		return (value == null ? false : (value.signum() == 0));
	}

	public final boolean isNatural() {
		// No decimal point
		return BigInteger.ONE.equals(denominator);
	}

	public Numeric abs() {
		return (isUndefined() ? this : ((numerator.signum() < 0 ? new Numeric(numerator.abs(), denominator) : this)));
	}

	public Numeric add(long value) {
		return (isUndefined() ? UNDEFINED : add(valueOf(value)));
	}

	public Numeric add(Long value) {
		return (isUndefined() ? UNDEFINED : add(valueOf(value)));
	}

	public Numeric add(Numeric value) {
		return add(value, false);
	}

	/**
	 * With ignoreUndefined set, an undefined operand counts as absent, but two undefined operands
	 * still give UNDEFINED. Without it, any undefined operand gives UNDEFINED.
	 */
	public Numeric add(Numeric value, boolean ignoreUndefined) {
		if (isUndefined()) {
			return (ignoreUndefined ? valueOf(value) : UNDEFINED);
		}
		if (value == null || value.isUndefined()) {
			return (ignoreUndefined ? this : UNDEFINED);
		}
		if (isZero()) {
			return value;
		}
		if (value.isZero()) {
			return this;
		}
		if (isNatural() && value.isNatural()) {
			return new Numeric(numerator.add(value.numerator));
		}

		// a/b + c/d = (ad + cb)/bd, which the constructor reduces. For example, 1/6 + 1/3 = 9/18 =
		// 1/2.
		final BigInteger resultNumerator = multiply(numerator, value.denominator).add(multiply(value.numerator, denominator));
		if (isZero(resultNumerator)) {
			return ZERO;
		}

		return new Numeric(resultNumerator, multiply(denominator, value.denominator));
	}

	public Numeric subtract(long value) {
		return (isUndefined() ? UNDEFINED : subtract(valueOf(value)));
	}

	public Numeric subtract(Long value) {
		return (isUndefined() ? UNDEFINED : subtract(valueOf(value)));
	}

	public Numeric subtract(Numeric value) {
		if (isUndefined() || isUndefined(value)) {
			return UNDEFINED;
		}
		if (isNatural() && value.isNatural()) {
			return new Numeric(numerator.subtract(value.numerator));
		}

		final BigInteger resultNumerator = multiply(numerator, value.denominator).subtract(multiply(value.numerator, denominator));
		if (isZero(resultNumerator)) {
			return ZERO;
		}

		return new Numeric(resultNumerator, multiply(denominator, value.denominator));
	}

	public Numeric multiply(long value) {
		return (isUndefined() ? UNDEFINED : multiply(valueOf(value)));
	}

	public Numeric multiply(Long value) {
		return (isUndefined() ? UNDEFINED : multiply(valueOf(value)));
	}

	/**
	 * The constructor reduces the product: 2/3 × 3/4 = 6/12 = 1/2.
	 */
	public Numeric multiply(Numeric value) {
		if (isUndefined() || isUndefined(value)) {
			return UNDEFINED;
		}

		final BigInteger resultNumerator = multiply(numerator, value.numerator);
		if (BigInteger.ZERO.equals(resultNumerator)) {
			return ZERO;
		}

		return new Numeric(resultNumerator, multiply(denominator, value.denominator));
	}

	private static BigInteger multiply(BigInteger first, BigInteger second) {
		// Avoid computing a multiplication by BigInteger.ONE which is straightforward,
		// but it's unnecessarily expensive
		if (BigInteger.ONE.equals(first)) {
			return second;
		} else if (BigInteger.ONE.equals(second)) {
			return first;
		} else {
			return first.multiply(second);
		}
	}

	public Numeric divide(long value) {
		return (isUndefined() ? UNDEFINED : divide(valueOf(value)));
	}

	public Numeric divide(Long value) {
		return (isUndefined() ? UNDEFINED : divide(valueOf(value)));
	}

	public Numeric divide(Double value) {
		return (isUndefined() ? UNDEFINED : divide(valueOf(value)));
	}

	/**
	 * Dividing by zero or by an undefined value returns UNDEFINED instead of throwing.
	 */
	public Numeric divide(Numeric d) {
		if (isUndefined() || isUndefined(d) || d.isZero()) {
			return UNDEFINED;
		}
		if (isZero()) {
			return ZERO;
		}
		if (isNatural() && d.isNatural()) {
			return new Numeric(numerator, d.numerator);
		}

		// (a/b)/(c/d) = ad/bc. If c is negative, the constructor moves the sign to the numerator.
		return new Numeric(multiply(numerator, d.denominator), multiply(denominator, d.numerator));
	}

	/**
	 * A zero on either side gives ZERO rather than UNDEFINED. An undefined operand still gives
	 * UNDEFINED.
	 */
	public Numeric ratio(Numeric d) {
		return (isZero() || isZero(d) ? ZERO : divide(d));
	}

	/**
	 * Gets the percent ratio
	 * 
	 * @param d
	 *            the value to divide by
	 * @return the ratio, expressed as a percent value between -100 and 100
	 */
	public Numeric percentRatio(Numeric d) {
		// An undefined ratio passes through unchanged, because its compareTo(100L) is -1. For
		// example, 3 over 4 gives 75, and 5 over 4 gives 125, which is clamped to 100.
		final Numeric percent = ratio(d).multiply(100L);
		if (percent.abs().compareTo(100L) <= 0) {
			return percent;
		} else if (percent.numerator.signum() < 0) {
			return MINUS_ONE_HUNDRED;
		} else {
			return ONE_HUNDRED;
		}
	}

	/**
	 * Gets this value as an int
	 */
	@Override
	public int intValue() {
		if (isUndefined()) {
			throw new NullPointerException("Undefined value. Use toInteger() instead.");
		}

		// Math.round rounds halves upward, so 5/2 gives 3 and -5/2 gives -2. The resulting long is
		// then narrowed to int.
		return (int) Math.round(doubleValue());
	}

	/**
	 * Gets this value as a long
	 */
	@Override
	public long longValue() {
		if (isUndefined()) {
			throw new NullPointerException("Undefined value. Use toLong() instead.");
		}

		// A natural value outside the long range keeps only its low 64 bits. A fraction is rounded
		// through Math.round.
		return (isNatural() ? numerator.longValue() : Math.round(doubleValue()));
	}

	/**
	 * Gets this value as a float
	 */
	@Override
	public float floatValue() {
		if (isUndefined()) {
			throw new NullPointerException("Undefined value. Use toFloat() instead.");
		}

		return (float) doubleValue();
	}

	/**
	 * Gets this value as a double
	 */
	@Override
	public double doubleValue() {
		if (isUndefined()) {
			throw new NullPointerException("Undefined value. Use toDouble() instead.");
		}

		if (isNatural()) {
			// No decimal point
			return numerator.doubleValue();
		}

		// divideAndRemainder truncates toward zero, and the remainder takes the numerator's sign.
		// For -7/2 this gives -3 and -1, so the result is -3 + (-0.5) = -3.5.
		final BigInteger[] quotientAndRemainder = numerator.divideAndRemainder(denominator);

		// Add result of division (can overflow if numbers are too large) ...
		double result = quotientAndRemainder[0].doubleValue();

		// Add fraction (can overflow or become inaccurate if numbers are too large) ...
		if (!isZero(quotientAndRemainder[1])) {
			result = result + (quotientAndRemainder[1].doubleValue() / denominator.doubleValue());
		}
		return result;
	}

	public Long toLong() {
		if (isUndefined()) {
			return null;
		}

		// The denominator is at least 1, so a numerator within the long range also bounds the
		// value.
		if (numerator.compareTo(MAX_LONG) > 0) {
			return null;
		}

		if (numerator.compareTo(MIN_LONG) < 0) {
			return null;
		}

		return (isNatural() ? numerator.longValue() : longValue());
	}

	public Integer toInteger() {
		if (isUndefined()) {
			return null;
		}

		// The bounds are checked on the exact value before rounding, so the rounded result always
		// fits in an int.
		if (compareTo(MAX_INT) > 0) {
			return null;
		}

		if (compareTo(MIN_INT) < 0) {
			return null;
		}

		return intValue();
	}

	public Float toFloat() {
		return (isUndefined() ? null : floatValue());
	}

	public Double toDouble() {
		return (isUndefined() ? null : doubleValue());
	}

	public static Numeric parseNumeric(String text) {
		return parseNumeric(text, 10);
	}

	/**
	 *
	 * Parses the argument as a signed decimal {@Numeric}, a signed hexadecimal {@Numeric},
	 * a signed octal {@Numeric}, or a signed binary {@Numeric}.
	 * The characters in the string must all be digits, of the specified radix (as determined
	 * by whether {@link Character#digit} returns a nonnegative value), except that the first
	 * character may be an ASCII minus sign '-' to indicate a negative value, or an ASCII plus
	 * sign '+' to indicate a positive value.
	 * 
	 * @param text the value to parse
	 * @param base the radix to be used when converting value to a Numeric
	 * @return the integral value as represented by the integer value in the specified radix
	 */
	public static Numeric parseNumeric(String text, int base) {
		// Accepts "n" or "n/d" in the given radix, with each side trimmed and no decimal point, so
		// it reads back toString output. "3/4" gives 3/4, "3/-4" gives -3/4, "1/0" gives
		// UNDEFINED, and unparsable text gives UNDEFINED.
		if (text == null) {
			return UNDEFINED;
		}

		try {
			final int index = text.indexOf('/');

			if (index < 0) {
				return new Numeric(new BigInteger(text.trim(), base));
			}

			// Fraction
			BigInteger denominator = new BigInteger(text.substring(index + 1).trim(), base);

			if (isZero(denominator)) {
				return UNDEFINED;
			}

			BigInteger numerator = new BigInteger(text.substring(0, index).trim(), base);

			if (isZero(numerator)) {
				return ZERO;
			}

			if (denominator.signum() < 0) {
				denominator = denominator.abs();
				numerator = numerator.negate();
			}

			return new Numeric(numerator, denominator);
		} catch (NumberFormatException e) {
			if (logger.isDebugEnabled()) {
				logger.debug("Failed to parse " + text + " in base " + base + ": " + e.getMessage());
			}

			return UNDEFINED;
		}
	}

	/**
	 * Prints the text representation
	 */
	@Override
	public String toString() {
		// An undefined value prints as null.
		if (isUndefined()) {
			return null;
		}

		return (isNatural() ? numerator.toString() : (numerator.toString() + "/" + denominator.toString()));
	}

	/**
	 * Hash code
	 */
	@Override
	public int hashCode() {
		// Equal values share the same reduced form, so this hash agrees with equals.
		return (isDefined() ? (numerator.hashCode() ^ denominator.hashCode()) : 0);
	}

	/**
	 * Tests this value for equality against another object value
	 */
	@Override
	public boolean equals(Object value) {
		if (value == this) {
			return true;
		}

		// An undefined value equals null; a defined value never does.
		if (value == null) {
			return isUndefined();
		}

		if (isUndefined()) {
			return false;
		}

		if (value instanceof Numeric) {
			Numeric v = (Numeric) value;
			return (numerator.equals(v.numerator) && denominator.equals(v.denominator));
		}

		return false;
	}

	/**
	 * Compares this to another Numeric
	 */
	@Override
	public int compareTo(Numeric value) {
		// Undefined sorts below every defined value. A null argument throws NullPointerException.
		if (value.isUndefined()) {
			// Undefined == Undefined
			// Defined > Undefined
			return (isUndefined() ? 0 : 1);
		}

		if (value == this) {
			return 0;
		}

		if (isUndefined()) {
			// Undefined < Defined
			return -1;
		}

		// Only the ZERO instance takes this shortcut; any other zero goes through the general
		// comparison.
		if (value == ZERO) {
			// Same sign as numerator
			return numerator.signum();
		}

		if (this == ZERO) {
			return -value.numerator.signum();
		}

		if (isNatural() && value.isNatural()) {
			return numerator.compareTo(value.numerator);
		}

		// Both denominators are positive, so cross-multiplying keeps the order. For 1/3 against
		// 2/5, this compares 5 with 6.
		return multiply(numerator, value.denominator).compareTo(multiply(value.numerator, denominator));
	}

	/**
	 * Compares this to a BigInteger
	 */
	public int compareTo(BigInteger value) {
		// A null argument is treated as undefined.
		if (value == null) {
			// Undefined == Undefined
			// Defined > Undefined
			return (isUndefined() ? 0 : 1);
		}

		if (isUndefined()) {
			// Undefined < Defined
			return -1;
		}

		if (isZero(value)) {
			// Same sign as numerator
			return numerator.signum();
		}

		if (this == ZERO) {
			return -value.signum();
		}

		if (isNatural()) {
			return numerator.compareTo(value);
		}

		// TODO - Use Numeric ctor instead??
		return numerator.compareTo(multiply(value, denominator));
	}

	/**
	 * Compares this to a Long
	 */
	public int compareTo(Long value) {
		if (value == null) {
			// Undefined == Undefined
			// Defined > Undefined
			return (isUndefined() ? 0 : 1);
		}

		if (isUndefined()) {
			// Undefined < Defined
			return -1;
		}

		long v = value.longValue();

		if (v == 0) {
			// Same sign as numerator
			return numerator.signum();
		}

		if (this == ZERO) {
			return (v < 0 ? 1 : -1);
		}

		if (isNatural()) {
			// TODO - Use Numeric ctor instead??
			return numerator.compareTo(BigInteger.valueOf(v));
		}

		// TODO - Use Numeric ctor instead??
		return numerator.compareTo(multiply(BigInteger.valueOf(v), denominator));
	}

	/*
	 * Members
	 */

	private final BigInteger numerator;
	private final BigInteger denominator;
}
