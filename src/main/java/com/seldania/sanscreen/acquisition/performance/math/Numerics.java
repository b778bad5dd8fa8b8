/*
 * Static helpers that combine Numeric values under one rule: an undefined input makes the result
 * undefined. hasAnyUndefined, hasAnyUndefinedOrNegative and defined check or filter inputs.
 * diffCounters turns two counter readings into a non-negative delta. The rate helpers scale units
 * through ByteUnit and TimeUnit before dividing. min, max and sum fold an array. The class holds
 * no mutable state, so calls can come in any order.
 */
package com.seldania.sanscreen.acquisition.performance.math;

import com.seldania.sanscreen.acquisition.performance.samples.Sample;
import com.seldania.sanscreen.acquisition.performance.samples.type.NumericMeasurement;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.log4j.Logger;

/**
 * Mathematical functions for numeric samples.&nbsp;The following rules apply:
 * <ul>
 * <li>nulls or empty lists are invalid, and result in an undefined value</li>
 * <li>undefined values are contagious, i.e. if one value is undefined, the result of any operation involving it is
 * undefined as well</li>
 * </ul>
 */
public class Numerics
{
  /**
   * Used only for debug messages when diffCounters rejects its inputs or its delta.
   */
  private static final Logger logger = Logger.getLogger(Numerics.class);

  /**
   * Shared zero-length result from defined; sharing it is harmless because an empty array has no
   * elements to change.
   */
  public static final Numeric[] EMPTY = new Numeric[0];
  
  /**
   * Stops at the first undefined element and returns true; a null or empty argument array returns
   * false.
   */
  public static boolean hasAnyUndefined(Numeric ... values)
  {
    if (ArrayUtils.isNotEmpty(values))
    {
      for (Numeric value : values)
      {
        if (Numeric.isUndefined(value))
        {
          return true;
        }
      }
    }
    return false;
  }
  
  public static boolean hasAnyUndefinedOrNegative(Numeric ... values)
  {
    if (ArrayUtils.isNotEmpty(values))
    {
      for (Numeric value : values)
      {
        // The undefined test comes first, so compareTo is reached only for defined values.
        if (Numeric.isUndefined(value) || value.compareTo(Long.valueOf(0L)) < 0)
        {
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * Keeps the defined elements in their original order, e.g. (3, undefined, 5) gives [3, 5]. A
   * null, empty or all-undefined input returns EMPTY rather than null.
   */
  public static Numeric[] defined(Numeric ... values)
  {
    if (ArrayUtils.isNotEmpty(values))
    {
      List<Numeric> definedValues = new ArrayList<>(values.length);
      for (Numeric value : values)
      {
        if (Numeric.isDefined(value))
        {
          definedValues.add(value);
        }
      }
      if (!definedValues.isEmpty())
      {
        return definedValues.toArray(new Numeric[definedValues.size()]);
      }
    }
    return EMPTY;
  }
  
  /**
   * Reads the same measurement from both samples and passes it to the name-based overload, which
   * does the checks.
   */
  public static Numeric diffCounters(NumericMeasurement measurement, Sample currentSample, Sample previousSample)
  {
    return diffCounters(measurement.getName(), currentSample.getValue(measurement), previousSample.getValue(measurement));
  }
  
  /**
   * Treats the values as readings of a counter that only grows. Previous 1000 and current 1500
   * give 500. An undefined or negative reading gives UNDEFINED, and so does a current value below
   * the previous one, e.g. 40 after 100.
   */
  public static Numeric diffCounters(String counterName, Numeric currentValue, Numeric previousValue)
  {
    if (hasAnyUndefinedOrNegative(currentValue, previousValue))
    {
      // The guard skips building the message string when debug logging is off.
      if (logger.isDebugEnabled())
      {
        logger.debug("Invalid counter values (" + currentValue + ", " + previousValue + ") for measurement " + counterName);
      }
      return Numeric.UNDEFINED;
    }
    Numeric delta = currentValue.subtract(previousValue);
    if (delta.compareTo(Long.valueOf(0L)) < 0)
    {
      if (logger.isDebugEnabled())
      {
        logger.debug("Invalid delta for counter " + counterName + ": " + delta);
      }
      return Numeric.UNDEFINED;
    }
    return delta;
  }
  
  /**
   * Converts the byte count into ByteUnit.MB_1024 and passes it to ratePs, which divides by the
   * period in seconds.
   */
  public static Numeric throughputMbps(Numeric byteCount, ByteUnit byteUnit, Numeric timePeriod, TimeUnit timeUnit)
  {
    return ratePs(ByteUnit.MB_1024.convert(byteCount, byteUnit), timePeriod, timeUnit);
  }

  /**
   * The period is converted to seconds first, e.g. 600 over 5 MINUTES becomes 600 / 300 = 2 per
   * second. TimeUnit.convert returns UNDEFINED for an undefined period and throws on a negative
   * one.
   */
  public static Numeric ratePs(Numeric quantity, Numeric timePeriod, TimeUnit timeUnit)
  {
    return Numeric.valueOf(quantity).divide(TimeUnit.SECONDS.convert(timePeriod, timeUnit));
  }
  
  /**
   * Divides the IOPS by the used capacity after converting it into ByteUnit.TB_1024.
   */
  public static Numeric ioDensity(Numeric iops, Numeric usedCapacity, ByteUnit byteUnit)
  {
    return iops.divide(ByteUnit.TB_1024.convert(usedCapacity, byteUnit));
  }

  /**
   * The first defined element seeds min through the isUndefined test. Later elements replace it
   * only when smaller, e.g. (4, 2, 7) gives 2. A null or empty array leaves min UNDEFINED.
   */
  public static Numeric min(Numeric ... values)
  {
    Numeric min = Numeric.UNDEFINED;
    if (values != null)
    {
      for (Numeric value : values)
      {
        // Any undefined element makes the whole result UNDEFINED and ends the scan.
        if (Numeric.isUndefined(value))
        {
          min = Numeric.UNDEFINED;
          break;
        }
        if (min.isUndefined() || value.compareTo(min) < 0)
        {
          min = value;
        }
      }
    }
    return min;
  }
  
  /**
   * Mirrors min with the comparison reversed, e.g. (4, 2, 7) gives 7, and follows the same rules
   * for undefined and empty input.
   */
  public static Numeric max(Numeric ... values)
  {
    Numeric max = Numeric.UNDEFINED;
    if (values != null)
    {
      for (Numeric value : values)
      {
        if (Numeric.isUndefined(value))
        {
          max = Numeric.UNDEFINED;
          break;
        }
        if (max.isUndefined() || value.compareTo(max) > 0)
        {
          max = value;
        }
      }
    }
    return max;
  }

  /**
   * Adds from ZERO, e.g. (2, 3) gives 5. A null or empty array, or any undefined element, returns
   * UNDEFINED.
   */
  public static Numeric sum(Numeric ... values)
  {
    if (ArrayUtils.isEmpty(values))
    {
      return Numeric.UNDEFINED;
    }
    boolean isDefined = false;
    Numeric sum = Numeric.ZERO;
    for (Numeric value : values)
    {
      if (Numeric.isUndefined(value))
      {
        return Numeric.UNDEFINED;
      }
      sum = sum.add(value);
      isDefined = true;
    }
    return isDefined ? sum : Numeric.UNDEFINED;
  }
  
  /**
   * Drops undefined elements before summing, e.g. (2, undefined, 3) gives 5. If every element is
   * undefined, defined returns EMPTY and sum turns that into UNDEFINED.
   */
  public static Numeric sumDefined(Numeric ... values)
  {
    return sum(defined(values));
  }
}
