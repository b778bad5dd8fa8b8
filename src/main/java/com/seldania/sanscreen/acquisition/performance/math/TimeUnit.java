/*
 * Time units, each storing its length in nanoseconds and a display symbol. convert scales any unit
 * to any other by going through nanoseconds.
 */
package com.seldania.sanscreen.acquisition.performance.math;

public enum TimeUnit
{
  /**
   * The largest factor, 86,400,000,000,000 ns per day, still fits in a long.
   */
  DAYS(Numeric.valueOf(24L * 60L * 60L * 1000L * 1000L * 1000L), "d"),
  HOURS(Numeric.valueOf(60L * 60L * 1000L * 1000L * 1000L), "h"),
  MINUTES(Numeric.valueOf(60L * 1000L * 1000L * 1000L), "min"),
  SECONDS(Numeric.valueOf(1000L * 1000L * 1000L), "s"),
  MILLISECONDS(Numeric.valueOf(1000L * 1000L), "ms"),
  MICROSECONDS(Numeric.valueOf(1000L), "\u00B5s"),
  NANOSECONDS(Numeric.ONE, "ns");

  private final Numeric nsPerUnit;
  private final String symbol;

  private TimeUnit(Numeric nsPerUnit, String symbol)
  {
    this.nsPerUnit = nsPerUnit;
    this.symbol = symbol;
  }

  public Numeric getNsPerUnit()
  {
    return nsPerUnit;
  }
  
  public String getSymbol()
  {
    return symbol;
  }
  
  /**
   * Converts the given duration in the given unit to this unit, like
   * {@link java.util.concurrent.TimeUnit#convert(long, java.util.concurrent.TimeUnit)}.
   */
  public Numeric convert(Numeric duration, TimeUnit unit)
  {
    // The null check comes first, so a null unit throws even when the duration is undefined.
    if (unit == null)
    {
      throw new NullPointerException();
    }
    if (Numeric.isUndefined(duration))
    {
      return Numeric.UNDEFINED;
    }
    if (duration.compareTo(Long.valueOf(0L)) < 0)
    {
      throw new IllegalArgumentException("negative duration");
    }
    // The same unit returns the input object unchanged and skips the arithmetic.
    if (unit == this)
    {
      return duration;
    }
    // Multiplies before dividing, e.g. 2 MINUTES to SECONDS is 2 × 60,000,000,000 / 1,000,000,000
    // = 120.
    return duration.multiply(unit.nsPerUnit).divide(nsPerUnit);
  }
}
