/*
 * Byte units in decimal steps (powers of 1000) and binary steps (powers of 1024), each holding a
 * bytes-per-unit factor and a symbol. A case-insensitive symbol table, built once at class load,
 * lets callers find a unit. convert rescales an exact Numeric count from one unit to another.
 */
package com.seldania.sanscreen.acquisition.performance.math;

import com.google.common.collect.ImmutableMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Represent units used for bytes
 * 
 */
public enum ByteUnit {
	BYTES(Numeric.ONE, "B"),

	KB_1000(Numeric.valueOf(1000), "KB"),
	MB_1000(Numeric.valueOf(1000 * 1000), "MB"),
	GB_1000(Numeric.valueOf(1000 * 1000 * 1000), "GB"),
	/**
	 * Long literals are used from here on because 1000^4 exceeds int range; the GB product of 10^9
	 * still fits in an int.
	 */
	TB_1000(Numeric.valueOf(1000l * 1000l * 1000l * 1000l), "TB"),
	PB_1000(Numeric.valueOf(1000l * 1000l * 1000l * 1000l * 1000l), "PB"),

	KB_1024(Numeric.valueOf(1024), "KiB"),
	MB_1024(Numeric.valueOf(1024 * 1024), "MiB"),
	GB_1024(Numeric.valueOf(1024l * 1024l * 1024l), "GiB"),
	TB_1024(Numeric.valueOf(1024l * 1024l * 1024l * 1024l), "TiB"),
	PB_1024(Numeric.valueOf(1024l * 1024l * 1024l * 1024l * 1024l), "PiB");

	/**
	 * Keys are upper-cased symbols, so "KB" and "KiB" stay distinct as "KB" and "KIB"; lookups
	 * upper-case the query the same way.
	 */
	private static final ImmutableMap<String, ByteUnit> UNITS_BY_SYMBOL;
	static {
		ImmutableMap.Builder<String, ByteUnit> builder = new ImmutableMap.Builder<String, ByteUnit>();
		for (ByteUnit unit : ByteUnit.values()) {
			builder.put(unit.getSymbol().toUpperCase(), unit);
		}
		UNITS_BY_SYMBOL = builder.build();
	}

	private final Numeric bytesPerUnit;
	private final String symbol;

	private ByteUnit(Numeric bytesPerUnit, String symbol) {
		this.bytesPerUnit = bytesPerUnit;
		this.symbol = symbol;
	}

	public String getSymbol() {
		return symbol;
	}

	public Numeric getBytesPerUnit() {
		return bytesPerUnit;
	}

	/**
	 * Takes byteCount expressed in unit and returns it in this unit as an exact fraction:
	 * GB_1000.convert(1500, MB_1000) is 1500·10^6/10^9 = 3/2. A null or undefined count gives
	 * UNDEFINED.
	 */
	public Numeric convert(Numeric byteCount, ByteUnit unit) {
		if (unit == null) {
			throw new NullPointerException();
		}

		if (Numeric.isUndefined(byteCount)) {
			return Numeric.UNDEFINED;
		}

		if (unit == this) {
			return byteCount;
		}

		return (byteCount.multiply(unit.bytesPerUnit)).divide(bytesPerUnit);
	}

	/**
	 * A null, empty or unknown symbol gives null; "gib" finds GB_1024.
	 */
	public static ByteUnit getUnitBySymbol(String symbol) {
		if (StringUtils.isNotEmpty(symbol)) {
			return UNITS_BY_SYMBOL.get(symbol.toUpperCase());
		}

		return null;
	}

}
