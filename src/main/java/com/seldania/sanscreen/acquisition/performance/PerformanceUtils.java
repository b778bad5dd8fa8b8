/*
 * Static helpers for performance-metric arithmetic that treat null, NaN and infinite values, and
 * in most helpers negative values too, as missing data rather than as errors. The single-value
 * predicates such as isUndefined and isUndefinedOrNegative are the base that the hasAny checks,
 * sums, minimums, maximums, averages and ratios build on. As a result, many helpers answer null
 * instead of throwing when the input is unusable. The counter helpers read one measurement from a
 * current and a previous Sample, subtract previous from current, and give up when either value is
 * missing or the delta goes negative. The class keeps no mutable state: it shares only constants
 * and a logger used for debug output.
 */
package com.seldania.sanscreen.acquisition.performance;

import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.performance.math.Numerics;
import com.seldania.sanscreen.acquisition.performance.samples.Sample;
import com.seldania.sanscreen.acquisition.performance.samples.type.BigIntegerMeasurement;
import com.seldania.sanscreen.acquisition.performance.samples.type.DoubleMeasurement;
import com.seldania.sanscreen.acquisition.performance.samples.type.LongMeasurement;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.log4j.Logger;

/**
 * Not instantiable; every member is static and works only on its arguments, so callers can use it
 * from any thread.
 */
public class PerformanceUtils {
	/**
	 * Written to only at debug level, and only when a counter difference is rejected; each call is
	 * guarded by isDebugEnabled so the message string is not built otherwise.
	 */
	private final static Logger logger = Logger.getLogger(PerformanceUtils.class);
	
	/**
	 * 1024 * 1024 = 1,048,576, which still fits in int arithmetic before widening to long.
	 */
	public static final long ONE_MiB = 1024 * 1024;
	/**
	 * The l suffix on the first factor makes the whole product long; 2^40 = 1,099,511,627,776
	 * would overflow int arithmetic.
	 */
	public static final long ONE_TB = 1024l * 1024 * 1024 * 1024;	

	/**
	 * Bounds of the long range as BigInteger, used by isLong, compare and diffCountersAsLong to
	 * decide whether a BigInteger can be narrowed without wrapping.
	 */
	private static final BigInteger MIN_LONG = BigInteger.valueOf(Long.MIN_VALUE);
	private static final BigInteger MAX_LONG = BigInteger.valueOf(Long.MAX_VALUE);
	
	
	private PerformanceUtils() {}
	
	
	
	public static boolean isUndefinedOrNegative(final BigInteger value) {
		return value==null || value.signum()<0;
	}

	public static boolean isUndefinedOrNegative(final Double value) {
		return isUndefined(value) || value<0;
	}

	/**
	 * Null, NaN and both infinities all count as undefined, so anything that passes this check can
	 * safely take part in ordinary double arithmetic.
	 */
	public static boolean isUndefined(final Double value) {
		return value==null || Double.isNaN(value) || Double.isInfinite(value);
	}

	public static boolean isUndefinedOrNegative(final Long value) {
		return value==null || value<0;
	}
	
	/**
	 * The hasAny family shares one shape: a null or empty array yields false, and the loop stops
	 * at the first matching element.
	 */
	public static boolean hasAnyUndefinedOrNegative(final BigInteger... values) {
		if(ArrayUtils.isNotEmpty(values)) {
			for(BigInteger value : values) {
				if(isUndefinedOrNegative(value)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static boolean hasAnyUndefinedOrNegative(final Double... values) {
		if(ArrayUtils.isNotEmpty(values)) {
			for(Double value : values) {
				if(isUndefinedOrNegative(value)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static boolean hasAnyUndefinedOrNegative(final Long... values) {
		if(ArrayUtils.isNotEmpty(values)) {
			for(Long value : values) {
				if(isUndefinedOrNegative(value)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static boolean hasAnyUndefined(final Double... values) {
		if(ArrayUtils.isNotEmpty(values)) {
			for(Double value : values) {
				if(isUndefined(value)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isPositive(final BigInteger value) {
		return value!=null && value.signum()>0;
	}
	
	public static boolean isPositive(final Double value) {
		return !isUndefined(value) && value>0;
	}

	public static boolean isPositive(final Long value) {
		return value!=null && value>0;
	}
	
	public static boolean isPositiveOrZero(final Double value) {
		return !isUndefined(value) && value>=0;
	}

	public static boolean isNegative(final Double value) {
		return !isUndefined(value) && value<0;
	}
	
	public static boolean isInvalidPercentRatio(final Double value) {
		return !isUndefined(value) && (value<0 || value>100);
	}
	
	/**
	 * Unlike isUndefined, null is not illegal here; only a present but non-finite value is, so
	 * null inputs pass hasAnyIllegal.
	 */
	public static boolean isIllegal(final Double value) {
		return value!=null && (Double.isNaN(value) || Double.isInfinite(value));
	}
	
	public static boolean hasAnyIllegal(final Double... values) {
		if(ArrayUtils.isNotEmpty(values)) {
			for(Double value : values) {
				if(isIllegal(value)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static boolean hasAnyPositive(final BigInteger... values) {
		if(ArrayUtils.isNotEmpty(values)) {
			for(BigInteger value : values) {
				if(isPositive(value)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean hasAnyPositive(final Double... values) {
		if(ArrayUtils.isNotEmpty(values)) {
			for(Double value : values) {
				if(isPositive(value)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean hasAnyPositiveOrZero(final Double... values) {
		if(ArrayUtils.isNotEmpty(values)) {
			for(Double value : values) {
				if(isPositiveOrZero(value)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean hasAnyNegative(final Double... values) {
		if(ArrayUtils.isNotEmpty(values)) {
			for(Double value : values) {
				if(isNegative(value)) {
					return true;
				}
			}
		}
		return false;
	}	
	
	public static boolean hasAnyNull(final Number... values) {
		if(ArrayUtils.isNotEmpty(values)) {
			for(Number value : values) {
				if(value==null) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static boolean hasAnyInvalidPercentRatio(final Double... values) {
		if(ArrayUtils.isNotEmpty(values)) {
			for(Double value : values) {
				if(isInvalidPercentRatio(value)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Negative values other than -1 count, while -1 itself is exempt; for example {-1, 5} gives
	 * false and {-2} gives true.
	 */
	public static boolean isAnyNegative(final long... values) {
		if(ArrayUtils.isNotEmpty(values)) {
			for(long value : values) {
				if(value<0 && value!=-1l) {
					return true;
				}
			}
		}
		return false;
	}
	

	public static boolean isLong(final BigInteger b) {
		return b!=null && b.compareTo(MIN_LONG)>=0 && b.compareTo(MAX_LONG)<=0;
	}
	
	/**
	 * Null is not illegal. A Double that is NaN or infinite is illegal, and so is any number whose
	 * doubleValue is below zero; for a huge negative BigInteger, doubleValue becomes negative
	 * infinity, which still tests below zero.
	 */
	public static boolean isIllegalCounter(final Number value) {
		if(value==null) {
			return false;
		}
		if(value instanceof Double && isIllegal((Double)value)) {
			return true;
		}
		if(value.doubleValue() < 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * A non-null b is required. Values outside the long range are decided without narrowing, since
	 * any long n lies between MIN_LONG and MAX_LONG; only an in-range b reaches longValue, where
	 * no wrapping can occur.
	 */
	public static int compare(final BigInteger b, final long n) {
		if(b.compareTo(MIN_LONG) < 0) {
			return -1;
		}
		if(b.compareTo(MAX_LONG) > 0) {
			return +1;
		}
		return Long.compare(b.longValue(), n);
	}
	
	/**
	 * Null and negative values are skipped, and -1 marks the case where nothing was accepted; for
	 * example {5, -3, null, 2} gives 7, {-3, null} gives -1, and {0} gives 0 because zero is
	 * accepted. The array itself must not be null.
	 */
	public static Long sumNonNegativeValues(final Long... values) {
		long sum = 0;
		boolean allNegative = true;
		for(Long value : values) {
			if(!isUndefinedOrNegative(value)) {
				sum+=value;
				allNegative = false;
			}
		}
		return allNegative ? -1 : sum;
	}
	
	/**
	 * Same rule as the Long version, with NaN and infinities skipped as well; -1.0 is returned
	 * when no element is accepted.
	 */
	public static Double sumNonNegativeValues(final Double... values) {
		Double sum = 0.0D;
		boolean allNegative = true;
		for(Double value : values) {
			if(!isUndefined(value) && value>=0) {
				sum+=value;
				allNegative = false;
			}
		}
		return allNegative ? -1.0D : sum;
	}	

	/**
	 * Zero is accepted despite the name, so {null, -1, 0} gives 0 rather than null; null means no
	 * element was non-negative.
	 */
	public static BigInteger sumPositive(final BigInteger... values) {
		if(values==null) {
			return null;
		}
		BigInteger sum = null;
		for(BigInteger value : values) {
			if(!isUndefinedOrNegative(value)) {
				if(sum==null) {
					sum = value;
				}
				else {
					sum = sum.add(value);
				}
			}
		}
		return sum;
	}
	
	/**
	 * Like the BigInteger version, zero counts and null or non-finite values are skipped; null is
	 * returned only when nothing was accepted.
	 */
	public static Double sumPositive(final Double... values) {
		if(values==null) {
			return null;
		}
		double sum = 0;
		boolean isDefined = false;
		for(Double value : values) {
			if(!isUndefinedOrNegative(value)) {
				sum+=value;
				isDefined = true;
			}
		}
		return isDefined ? sum : null;
	}
	
	/**
	 * Negatives become null first, so sum skips them; the result inherits sum's null for
	 * all-missing input and for long overflow.
	 */
	public static Long sumPositive(final Long... values) {
		return sum(PerformanceUtils.negativeToNull(values));
	}
	
    /**
     * Nulls are skipped, and null is returned when every element is null or when adding the next
     * value would pass the long range.
     */
    public static Long sum(final Long... values) {
    	if(values==null) {
    		return null;
    	}
    	long sum = 0;
    	boolean isDefined = false;
    	for(Long value : values) {
    		if(value!=null) {
    			if(value>0) {
    				// Overflow is only possible when the running sum and the value share a sign;
    				// for example, with sum = Long.MAX_VALUE - 5 and value 10, 10 > 5, so null is
    				// returned instead of a wrapped negative total.
    				if(sum>0 && value > (Long.MAX_VALUE - sum)) {
    					return null;
    				}
    			}
    			else if(value<0) {
    				if(sum<0 && value < (Long.MIN_VALUE - sum)) {
    					return null;
    				}
    			}    			
    			isDefined = true;
    			sum+=value;
    		}
    	}
    	return isDefined ? sum : null;
    }

	/**
	 * Null, NaN and infinite elements are skipped; null is returned only when no element remains.
	 */
	public static Double sum(final Double... values) {
		if(values==null) {
			return null;
		}
		double sum = 0;
		boolean isDefined = false;
		for(Double value : values) {
			if(!isUndefined(value)) {
				sum+=value;
				isDefined = true;
			}
		}
		return isDefined ? sum : null;
	}
	
	
	/**
	 * A negative delta means the current counter is below the previous one and is reported as
	 * null; an unchanged counter yields zero, not null.
	 */
	public static BigInteger diff(final BigInteger currentValue, final BigInteger previousValue) {
		if(hasAnyUndefinedOrNegative(currentValue, previousValue)) {
			return null;
		}
		BigInteger delta = currentValue.subtract(previousValue);
		if(delta.signum()<0) { // counter reset
			return null;
		}
		return delta;
	}
	
	/**
	 * Both factors must be non-null and non-negative, zero included; otherwise null.
	 */
	public static BigInteger multiplyPositive(final BigInteger b, final Long n) {
		if(isUndefinedOrNegative(b) || isUndefinedOrNegative(n)) {
			return null;
		}
		return b.multiply(BigInteger.valueOf(n));
	}

	/**
	 * Unlike multiplyPositive, negative values of either factor are allowed; only an undefined d
	 * or a null n gives null.
	 */
	public static Double multiply(final Double d, final Long n) {
		if(isUndefined(d) || n==null) {
			return null;
		}
		return d * n;
	}
	
	/**
	 * Null for an empty array, for any undefined factor, and when the product itself is not
	 * finite; for example {2.0, 3.0} gives 6.0, while {1e200, 1e200} overflows to infinity and
	 * gives null.
	 */
	public static Double multiply(final Double... values) {
		if(ArrayUtils.isNotEmpty(values)) {
			double result = 1;
			for(Double value : values) {
				if(isUndefined(value)) {
					return null;
				}
				result *= value;
			}
			if(!isUndefined(result)) {
				return result;
			}
		}
		return null;
	}
    
    /**
     * Zero is accepted; null, non-finite and negative values are skipped, and null means none
     * remained.
     */
    public static Double minPositive(final Double... values) {
    	if(values==null) {
    		return null;
    	}
    	Double min = null;
    	for(Double value : values) {
    		if(!isUndefinedOrNegative(value)) {
    			if(min==null) {
    				min = value;
    			}
    			else if(min>value) {
    				min = value;
    			}
    		}
    	}
    	return min;
    }

    public static Double min(final Double... values) {
    	if(values==null) {
    		return null;
    	}
    	Double min = null;
    	for(Double value : values) {
    		if(!isUndefined(value)) {
    			if(min==null) {
    				min = value;
    			}
    			else if(min>value) {
    				min = value;
    			}
    		}
    	}
    	return min;
    }
	
    public static Double maxPositive(final Double... values) {
    	if(values==null) {
    		return null;
    	}
    	Double max = null;
    	for(Double value : values) {
    		if(!isUndefinedOrNegative(value)) {
    			if(max==null) {
    				max = value;
    			}
    			else if(max<value) {
    				max = value;
    			}
    		}
    	}
    	return max;
    }
    
    public static Double max(final Double... values) {
    	if(values==null) {
    		return null;
    	}
    	Double max = null;
    	for(Double value : values) {
    		if(!isUndefined(value)) {
    			if(max==null) {
    				max = value;
    			}
    			else if(max<value) {
    				max = value;
    			}
    		}
    	}
    	return max;
    }
    
    public static Boolean isGreaterThan(final BigInteger b, final Long n) {
    	return b!=null && n!=null ? compare(b, n) > 0 : null;
    }
    
    /**
     * Three-valued OR that ignores nulls: or(null, false) gives false, or(null, true) gives true,
     * and or(null, null) gives null because no value was defined.
     */
    public static Boolean or(final Boolean... values) {
    	if(values==null) {
    		return null;
    	}
    	boolean isDefined = false;
    	for(Boolean value : values) {
    		if(value!=null) {
    			if(value==true) {
    				return true;
    			}
    			isDefined = true;
    		}
    	}
    	return isDefined ? false : null;
    }
    
    /**
     * Three-valued AND that ignores nulls: the first false decides the result, all-null input
     * gives null, and otherwise the result is true.
     */
    public static Boolean and(final Boolean... values) {
    	if(values==null) {
    		return null;
    	}
    	boolean isDefined = false;
    	for(Boolean value : values) {
    		if(value!=null) {
    			if(value==false) {
    				return false;
    			}
    			isDefined = true;
    		}
    	}
    	return isDefined ? true : null;
    }
    
    /**
     * Non-finite and null entries are left out of both the sum and the count; for example {1.0,
     * null, 3.0} gives 2.0.
     */
    public static Double average(final Double... values) throws NumberFormatException {
    	if(values==null) {
    		return null;
    	}
    	double sum = 0;
    	int numValues = 0;
    	for(Double value : values) {
    		if(!isUndefined(value)) {
    			sum+=value;
    			numValues++;
    		}
    	}
    	return numValues>0 ? (sum/numValues) : null;
    }
    
	
	/**
	 * Length mismatch and negative weights throw, while everything else degrades to null or to a
	 * plain average. A value with an undefined weight is left out of the weighted sums, yet it
	 * still makes the result defined. Negative weights are only checked beside defined values. For
	 * example, values {10, 20} with weights {1, 3} give (10 + 60) / 4 = 17.5.
	 */
	public static Double weightedAverage(final Double[] values, final Double[] weights) {
		if(values==null) {
			return null;
		}
		if(weights==null) {
			return PerformanceUtils.average(values);
		}
		if(values.length != weights.length) {
			throw new IllegalArgumentException("Different number of parameters for weighted average");
		}
		double weightedValueSum = 0.0;
		double weightSum = 0.0;
		boolean isDefined = false;
		for(int i=0; i<values.length; i++) {
			Double value = values[i];
			if(!isUndefined(value)) {
				isDefined = true;
				Double weight = weights[i];
				if(!isUndefined(weight)) {
					if(weight<0) {
						throw new IllegalArgumentException("Negative weight not allowed: " + weight);
					}
					weightedValueSum+= value * weight;
					weightSum+=weight;					
				}
			}
		}
		
		if(!isDefined) {
			return null;
		}
		// When every usable weight is zero or undefined, the plain average of the defined values
		// is used; for example {10, 20} with weights {0, null} gives 15.
		if(weightSum!=0.0) {
			return weightedValueSum/weightSum;
		}
		// all weights are zero or undefined
		return PerformanceUtils.average(values);
	}	
	
	public static Double weightedAveragePercent(final Double[] values, final Double[] weights) {
		Double weightedAvg = PerformanceUtils.weightedAverage(values, weights);
		if(isUndefined(weightedAvg)) {
			return null;
		}
		// Only results above 100 are rounded to two decimals, for example 100.456 becomes 100.46;
		// results up to 100 come back unrounded.
		if(weightedAvg>100.0) {
			return round(weightedAvg, 2);
		}
		return weightedAvg;
	}
	
	/**
	 * Negative decimals throw before the value is looked at. BigDecimal.valueOf goes through the
	 * shortest decimal string of the double, so 2.675 rounds HALF_UP to 2.68 rather than
	 * reflecting its binary approximation.
	 */
	public static Double round(final Double value, final int decimals) throws NumberFormatException {
		if(decimals<0) {
			throw new IllegalArgumentException("Invalid decimals: " + decimals);
		}
		if(isUndefined(value)) {
			return null;
		}
	    return BigDecimal.valueOf(value).setScale(decimals, BigDecimal.ROUND_HALF_UP).doubleValue();
	}


	/**
	 * Zero in either position gives 0.0, even for a zero denominator, and the result is capped at
	 * 100; for example 3 and 4 give 75.0, while 5 and 4 give 100.0.
	 */
	public static Double percentRatio(final BigInteger numerator, final BigInteger denominator) {
		if(hasAnyUndefinedOrNegative(numerator, denominator)) {
			return null;
		}
		
		if(BigInteger.ZERO.equals(numerator) || BigInteger.ZERO.equals(denominator)) {
			return 0.0;
		}
		
		return Math.min(100.0, 100.0*numerator.doubleValue()/denominator.doubleValue());
	}

	/**
	 * Negative inputs are allowed and nothing is capped; a zero numerator or denominator gives 0.0
	 * instead of NaN or infinity.
	 */
	public static Double ratio(final Double numerator, final Double denominator) {
		if(hasAnyUndefined(numerator, denominator)) {
			return null;
		}
		
		if(numerator==0.0 || denominator==0.0) {
			return 0.0;
		}
		
		return numerator/denominator;
	}
	
	/**
	 * Only the upper bound is capped; a negative input passes through, so -1 and 4 give -25.0.
	 */
	public static Double percentRatio(final Double numerator, final Double denominator) {
		if(hasAnyUndefined(numerator, denominator)) {
			return null;
		}
		
		if(numerator==0.0 || denominator==0.0) {
			return 0.0;
		}
		
		return Math.min(100.0, 100.0*numerator/denominator);
	}
	
	/**
	 * The byte count is first converted to this package's ByteUnit.MB_1024 unit, and then the
	 * per-second division in ratePs is applied.
	 */
	public static Double throughputMbps(final Double byteCount, final ByteUnit byteUnit, final Double timePeriod, final TimeUnit timeUnit) {
		return ratePs(ByteUnit.MB_1024.convert(byteCount,  byteUnit), timePeriod, timeUnit); 
	}
	
	/**
	 * The period is converted to seconds before the checks, so the zero test and the negativity
	 * test apply to the converted value; a zero period gives null instead of infinity.
	 */
	public static Double ratePs(final Double quantity, final Double timePeriod, final TimeUnit timeUnit) {
		Double timePeriodSeconds = TimeUnit.SECONDS.convert(timePeriod, timeUnit);
		if(hasAnyUndefinedOrNegative(quantity, timePeriodSeconds) || timePeriodSeconds==0.0) {
			return null;
		}
		return quantity / timePeriodSeconds;
	}

	/**
	 * The operation time is converted to milliseconds and spread over the operation count; for
	 * example 500 ms over 50 operations gives 10.0, and zero operations gives 0.0.
	 */
	public static Double responseTimeMs(final Double numOps, final Double opTime, final TimeUnit timeUnit) {
		Double opTimeMs = TimeUnit.MILLISECONDS.convert(opTime, timeUnit);
		if(hasAnyUndefinedOrNegative(numOps, opTimeMs)) {
			return null;
		}

		if(numOps==0.0) {
			return 0.0;
		}

		return opTimeMs/numOps;
	}



	/**
	 * Null when either value is missing or negative, when the delta is negative, or when it does
	 * not fit in a long.
	 */
	public static Long diffCountersAsLong(BigIntegerMeasurement type, Sample currentSample, Sample previousSample) {
		BigInteger current = currentSample.getValue(type);
		BigInteger previous = previousSample.getValue(type);
		if(hasAnyUndefinedOrNegative(current, previous)) {
			return null;
		}
		BigInteger delta = current.subtract(previous);
		if(delta.signum()<0 || delta.compareTo(MAX_LONG) > 0) { // counter reset or delta too large for a long
			return null;
		}
		return delta.longValue();
	}

	public static BigInteger diffCountersAsBigInteger(BigIntegerMeasurement type, Sample currentSample, Sample previousSample) {
		BigInteger current = currentSample.getValue(type);
		BigInteger previous = previousSample.getValue(type);
		BigInteger delta = diff(current, previous);

		if(delta==null) {
			if(logger.isDebugEnabled()) {
				logger.debug("Invalid counter values (" + current + ", " + previous + ") for measurement " + type);
			}
		}
		return delta;
	}

	/**
	 * Each rejected case is logged separately at debug level, so a missing or negative value can
	 * be told apart from a counter that went backwards.
	 */
	public static Double diffCounters(DoubleMeasurement type, Sample currentSample, Sample previousSample) {
		Double current = currentSample.getValue(type);
		Double previous = previousSample.getValue(type);
		if(hasAnyUndefinedOrNegative(current, previous)) {
			if(logger.isDebugEnabled()) {
				logger.debug("Invalid counter values (" + current + ", " + previous + ") for measurement " + type);
			}
			return null;
		}
		double delta = current - previous;
		if(delta < 0) { // counter reset detected
			if(logger.isDebugEnabled()) {
				logger.debug("Counter reset detected for measurement " + type);
			}
			return null;
		}
		return delta;
	}

	public static Long diffCounters(LongMeasurement type, Sample currentSample, Sample previousSample) {
		return diffCounters(type.getName(), currentSample.getValue(type), previousSample.getValue(type));
	}

	/**
	 * Both values are checked to be non-negative before subtracting, which keeps the subtraction
	 * inside the long range: the largest result is Long.MAX_VALUE and the smallest is
	 * -Long.MAX_VALUE.
	 */
	public static Long diffCounters(String counterName, Long currentValue, Long previousValue) {
		if(hasAnyUndefinedOrNegative(currentValue, previousValue)) {
			if(logger.isDebugEnabled()) {
				logger.debug("Invalid counter values (" + currentValue + ", " + previousValue + ") for measurement " + counterName);
			}
			return null;
		}
		long delta = currentValue - previousValue;
		if(delta < 0) { // counter reset detected
			if(logger.isDebugEnabled()) {
				logger.debug("Counter reset detected for measurement " + counterName);
			}
			return null;
		}
		return delta;
	}


	public static Long divCountersAsLong(
		BigIntegerMeasurement numeratorType,
		BigIntegerMeasurement denominatorType,
		Sample currentSample,
		Sample previousSample
	) {
		// Passes false, so a period in which neither counter moved yields null rather than 0.
		return divCountersAsLong(numeratorType, denominatorType, currentSample, previousSample, false);
	}
	
	public static Long divCountersAsLong(
		BigIntegerMeasurement numeratorType,
		BigIntegerMeasurement denominatorType,
		Sample currentSample,
		Sample previousSample,
		boolean zeroOverZeroIsZero
	) {
		BigInteger currentNumerator = currentSample.getValue(numeratorType);
		BigInteger previousNumerator = previousSample.getValue(numeratorType);
		BigInteger currentDenominator = currentSample.getValue(denominatorType);
		BigInteger previousDenominator = previousSample.getValue(denominatorType);
		
		if(hasAnyUndefinedOrNegative(currentNumerator, previousNumerator, currentDenominator, previousDenominator)) {
			return null;
		}
		BigInteger numerator = currentNumerator.subtract(previousNumerator);
		BigInteger denominator = currentDenominator.subtract(previousDenominator);
		if(numerator.signum()<0 || denominator.signum()<0) { // Counter reset detected
			return null;
		}
		// A zero denominator delta never divides: 0/0 follows the zeroOverZeroIsZero flag, and
		// anything else over zero is null.
		if(denominator.signum()==0) {
			if(numerator.signum()==0) { // both counter deltas are zero
				return (zeroOverZeroIsZero ? 0l : null);
			}
			else { // division by zero
				return null;
			}
		}
		// Round to nearest for half-way cases
		BigInteger roundedQuotient = numerator.add(denominator.shiftRight(1)).divide(denominator);
		return isLong(roundedQuotient) ? roundedQuotient.longValue() : null;
	}
	
	
	
	/**
	 * Zero converts normally; only null or negative input gives null.
	 */
	public static Double toPositiveDouble(final BigInteger b) {
		return isUndefinedOrNegative(b) ? null : b.doubleValue();
	}
	
	public static Double toPositiveDouble(final Long n) {
		return isUndefinedOrNegative(n) ? null : n.doubleValue();
	}	
	
	public static Double toDouble(final Long n) {
		return n==null ? null : n.doubleValue();
	}
	
	/**
	 * Builds a new array of the same length and leaves the input untouched; a negative or null
	 * entry becomes null, and zero is kept.
	 */
	public static Long[] negativeToNull(final Long... values) {
		if(values==null) {
			return null;
		}
		Long[] result = new Long[values.length];
		for(int i=0; i<values.length; i++) {
			Long value = values[i];
			result[i] = value != null && value>=0 ? value : null;
		}
		return result;
	}
	
	/**
	 * The fully qualified ByteUnit is needed because the simple name in this class resolves to
	 * this package's ByteUnit, as used in throughputMbps; the capacity is passed as bytes.
	 */
	public static Double ioDensity(Double iops, Numeric usedCapacityBytes) {
		return Numerics.ioDensity(
			Numeric.valueOf(iops), 
			usedCapacityBytes, 
			com.seldania.sanscreen.acquisition.performance.math.ByteUnit.BYTES
		).toDouble();
	}
}
