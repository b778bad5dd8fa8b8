package com.seldania.sanscreen.acquisition.performance;

/**
 * This enum defines byte units as specified either by the international system of units (powers of
 * 1000) or the IEEE specification (powers of 1024).
 * 
 *
 */
public enum ByteUnit {

	/**
	 * 1 Byte
	 */
	BYTE(1, 0, "B"),

	/**
	 * 1 Kilobyte = 1,000 bytes (10^3).
	 */
	KB_1000(10, 3, "KB"),

	/**
	 * 1 Megabyte = 1,000,000 bytes (10^6).
	 */
	MB_1000(10, 6, "MB"),

	/**
	 * 1 Gigabyte = 1,000,000,000 bytes (10^9).
	 */
	GB_1000(10, 9, "GB"),

	/**
	 * 1 Terabyte = 1,000,000,000,000 bytes (10^12).
	 */
	TB_1000(10, 12, "TB"),

	/**
	 * 1 Petabyte = 1,000,000,000,000,000 bytes (10^15).
	 */
	PB_1000(10, 15, "PB"),

	/**
	 * 1 Kibibyte = 1024 bytes (2^10).
	 */
	KB_1024(2, 10, "KiB"),

	/**
	 * 1 Mebibyte = 1024 * 1024 bytes (2^20).
	 */
	MB_1024(2, 20, "MiB"),

	/**
	 * 1 Gibibyte = 1024 * 1024 * 1024 bytes (2^30).
	 */
	GB_1024(2, 30, "GiB"),

	/**
	 * 1 Tebibyte = 1024 * 1024 * 1024 * 1024 bytes (2^40).
	 */
	TB_1024(2, 40, "TiB"),

	/**
	 * 1 Pebibyte = 1024 * 1024 * 1024 * 1024 * 1024 bytes (2^50).
	 */
	PB_1024(2, 50, "PiB");

	/**
	 * Base value that is raised to the power of {@link #exponent}
	 * for this unit. Either 10 (international system) or 2 (IEEE specification).
	 */
	private final long base;

	/**
	 * Exponent to which the value {@link #base} is raised to to
	 * define this unit (number of bytes).
	 */
	private final long exponent;

	/**
	 * Unit symbol to appear next to numeric value.
	 */
	private final String symbol;


	/**
	 * Creates a new byte unit with the specified parameters.
	 * 
	 * @param base
	 *            Base value that will be raised to the power of the specified
	 *            <tt>exponent</tt>.
	 * @param exponent
	 *            Exponent that <tt>base</tt> is to be raised to.
	 * @param symbol
	 *            Unit symbol to be used to present this byte unit.
	 */
	ByteUnit(int base, int exponent, String symbol) {
		// The constructor takes int arguments that widen to the long fields, so every base and
		// exponent must fit in an int.
		this.base = base;
		this.exponent = exponent;
		this.symbol = symbol;
	}


	public String getSymbol() {
		return symbol;
	}


	/**
	 * Returns base^exponent as a double, e.g. 1024.0 for KB_1024 and 1.0E15 for PB_1000. BYTE is
	 * 1^0, which gives 1.0.
	 */
	public double bytesPerUnit() {
		return Math.pow(base, exponent);
	}


	/**
	 * Converts the specified <tt>byteCount</tt> expressed in terms of the
	 * specified <tt>unit</tt>.
	 * 
	 * @param byteCount
	 *            Number of byte counts to convert.
	 * @param unit
	 *            Unit that the input <tt>byteCount</tt> is expressed in.
	 *
	 * @return <tt>byteCount</tt> converted to the value expressed in terms of this unit.
	 * 
	 * @throws java.lang.NullPointerException
	 *             if the specified <tt>unit</tt> is <tt>null</tt>.
	 */
	public Double convert(Double byteCount, ByteUnit unit) {
		if (unit == null) {
			throw new NullPointerException();

		} else if ((unit == this) || PerformanceUtils.isUndefined(byteCount)) {
			// A value that PerformanceUtils treats as undefined is passed back unscaled.
			return byteCount;

		} else if (unit.base == base) {
			// With the same base only the exponent gap matters, e.g. 3 MiB to KiB is 3 * 2^(20-10)
			// = 3072. A negative gap gives fractions, e.g. 512 B to KiB is 0.5.
			return byteCount * Math.pow(base, unit.exponent - exponent);

		} else {
			// Mixed bases, including BYTE with base 1, go through bytes. For example, 1 KB to KiB
			// is 1 * 1000 / 1024 ≈ 0.9766.
			return byteCount * unit.bytesPerUnit() / bytesPerUnit();
		}
	}

}
