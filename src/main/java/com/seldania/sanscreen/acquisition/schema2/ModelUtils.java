/*
 * Static helpers that merge an incoming value into a model field and return what the caller should
 * store back: empty input never overwrites, a constant keeps its first value, a timed value keeps
 * the newest, and a sorted set grows by one element.
 */
package com.seldania.sanscreen.acquisition.schema2;

import com.google.common.collect.ImmutableSortedSet;
import com.seldania.sanscreen.acquisition.performance.PerformanceUtils;
import com.seldania.sanscreen.acquisition.performance.math.BigDecimals;

import java.math.BigDecimal;
import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class ModelUtils {

	public static final Logger logger = Logger.getLogger(ModelUtils.class);

	/**
	 * Whitespace-only text such as " " counts as non-empty here.
	 */
	public static boolean isEmpty(final Object value) {
		return (value == null || StringUtils.isEmpty(value.toString()));
	}
    
    /**
     * A differing new value is logged and dropped: current "A" with new "B" returns "A".
     */
    public static <T> T setConstant(T currentValue, T newValue) {
		if (isEmpty(newValue)) {
			return currentValue;
		}
		if (currentValue == null) {
			return newValue;
		}
		if (currentValue.equals(newValue)) {
			return currentValue;
		}
		
		logger.warn("Ignoring change from " + currentValue + " to " + newValue + " in " + getCallingMethodName() + "()");

		return currentValue;
	}

	/**
	 * Add a constant to the set. This method will NOT add the value to the set if the set already holds a different value
	 */
	public static <V extends Comparable<V>> ImmutableSortedSet<V> addConstant(ImmutableSortedSet<V> iss, V value) {
		if (isEmpty(value)) {
			return iss;
		}
				
		if (iss == null || iss.isEmpty()) {
			return ImmutableSortedSet.of(value);
		}
		
		// Any other non-empty set rejects the value; the warning names only the set's first
		// element.
		if (iss.contains(value)) {
			return iss;
		}
		
		logger.warn("Ignoring change from " + iss.first() + " to " + value + " in method " + getCallingMethodName() + "()");
		return iss;
	}
    
	public static String getCallingMethodName() {
		final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		// Index 3 skips getStackTrace, this method and the logging helper, so it names that
		// helper's caller.
		return stackTrace.length >= 4 ? stackTrace[3].getMethodName() : "unknown";
	}
	
	public static <V> V getValue(TimedValue<V> value) {
		return value == null ? null : value.getValue();
	}
	
	public static <V> TimedValue<V> setLatest(TimedValue<V> currentValue, V newValue, long timestamp) {
		if (isEmpty(newValue)) {
			return currentValue;
		}
		if (currentValue == null) {
			return new TimedValue<V>(newValue, timestamp);
		}
		
		// update replaces the value only for a strictly later timestamp; equal or older timestamps
		// are ignored.
		currentValue.update(newValue, timestamp);
		return currentValue;
	}

	public static <V extends Comparable<V>> ImmutableSortedSet<V> add(ImmutableSortedSet<V> iss, V newValue) {
		if (isEmpty(newValue)) {
			return iss;
		}
				
		if (iss == null) {
			return ImmutableSortedSet.of(newValue);
		}
		
		if (iss.contains(newValue)) {
			return iss;
		}
		
		// Builds a new set in natural order, leaving the given set untouched.
		ImmutableSortedSet.Builder<V> builder = new ImmutableSortedSet.Builder<V>(Comparator.naturalOrder());
		builder.addAll(iss);
		builder.add(newValue);
		return builder.build();
	}
    
    public static BigDecimal add(BigDecimal v1, String v2) {
    	return BigDecimals.add(v1, BigDecimals.valueOf(v2));
    }

    public static BigDecimal add(BigDecimal v1, BigDecimal v2) {
    	return BigDecimals.add(v1, v2);
    }

    public static Long add(Long v1, String v2) {
    	return PerformanceUtils.sum(v1, longValueOf(v2));
    }

    public static Long add(Long v1, Long v2) {
    	return PerformanceUtils.sum(v1, v2);
    }

    public static Long longValueOf(String v) {
    	// Long.valueOf throws NumberFormatException if the trimmed text is not a whole number.
    	return StringUtils.isBlank(v) ? null : Long.valueOf(BigDecimals.trim(v));
    }
}
