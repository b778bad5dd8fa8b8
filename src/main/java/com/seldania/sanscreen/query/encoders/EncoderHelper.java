/*
 * Static helpers that convert byte counts to binary gigabytes, either as a number or as text
 * formatted for display.
 */
package com.seldania.sanscreen.query.encoders;

import java.text.NumberFormat;

/**
 * Conversions used when encoding query results for display.
 */
public final class EncoderHelper {

    /**
     * Binary unit: 1 GB is 1024³ bytes.
     */
    private static final double BYTES_PER_GB = 1024.0 * 1024.0 * 1024.0;

    private EncoderHelper() {
    }

    /**
     * A size in bytes as GB.
     */
    public static double toGB(long bytes) {
        // Floating-point division keeps the fraction. For example, 1610612736 bytes gives 1.5.
        return bytes / BYTES_PER_GB;
    }

    /**
     * A size in bytes as GB text with at most two fraction digits.
     */
    public static String toGBFormat(long bytes) {
        // A new format on each call, using the default locale's separators. For example,
        // 1610612736 bytes gives "1.5" in an English locale.
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(2);
        return format.format(toGB(bytes));
    }
}
