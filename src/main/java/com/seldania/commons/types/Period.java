package com.seldania.commons.types;

/**
 * A period of time; milliseconds gives its length (a month counts 30 days).
 */
public enum Period {
    MINUTE(60L * 1000L),
    HOUR(60L * 60L * 1000L),
    DAY(24L * 60L * 60L * 1000L),
    WEEK(7L * 24L * 60L * 60L * 1000L),
    MONTH(30L * 24L * 60L * 60L * 1000L);

    private final long milliseconds;

    Period(long milliseconds) {
        this.milliseconds = milliseconds;
    }

    public long milliseconds() {
        return milliseconds;
    }
}
