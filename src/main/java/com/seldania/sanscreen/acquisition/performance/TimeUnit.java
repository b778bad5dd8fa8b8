/*
 * Time units expressed as a multiplier times a power of ten of seconds (hours are 36 x 10^2,
 * minutes 6 x 10^1), each with a display symbol and conversion between units.
 */
package com.seldania.sanscreen.acquisition.performance;

public enum TimeUnit {
    HOURS(36, 2, "h"),
    MINUTES(6, 1, "min"),
    SECONDS(1, 0, "s"),

    MILLISECONDS(1, -3, "ms"),
    MICROSECONDS(1, -6, "\u00B5s"),
    NANOSECONDS(1, -9, "ns");

    private final int mult;
    private final int exponent;
    private final String symbol;

    private TimeUnit(int mult, int base, String symbol) {
        this.mult = mult;
        this.exponent = base;
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }

    public Double convert(Double duration, TimeUnit unit) {
        if (unit == null) {
            throw new NullPointerException();
        }

        if (unit == this
                || PerformanceUtils.isUndefined(duration)) {
            return duration;
        }

        // Converts from unit into this one, so MILLISECONDS.convert(2.0, SECONDS) is 2 * 1 / 1 *
        // 10^(0 - -3) = 2000.
        return duration * unit.mult / mult * Math.pow(
                10,
                unit.exponent - exponent);
    }
}
