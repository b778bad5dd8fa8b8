package com.seldania.sanscreen.acquisition.performance.samples;

import com.google.common.collect.ImmutableSet;
import com.seldania.sanscreen.acquisition.performance.PerformanceUtils;
import com.seldania.sanscreen.acquisition.performance.samples.type.DoubleMeasurement;
import com.seldania.sanscreen.acquisition.performance.samples.type.MeasurementType;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Collection of measurement values identified by a key.
 * <p/>
 * <b>Note:</b> Measurement types whose value is null or the type's default value are not stored.
 */
public abstract class Sample implements Serializable {

    private static final long serialVersionUID = -7202587765610591770L;

    private final String key;

    /**
     * TreeMap keeps the entries sorted by MeasurementType, so types must be mutually comparable.
     * The same order shows up in toString and in every pass over the stored values.
     */
    protected final Map<MeasurementType, Object> values = new TreeMap<MeasurementType, Object>();


    /**
     * The key is this sample's only identity: equals and hashCode use it alone.
     */
    public Sample(final String key) {

        if (key == null) {
            throw new NullPointerException("null key not allowed");
        }
        this.key = key;
    }


    public String getKey() {

        return key;
    }

    public Set<MeasurementType> getTypes() {

        // Returns a copy, so later setValue calls do not change a set already handed out.
        return ImmutableSet.copyOf(values.keySet());
    }


    /**
     * Storing null or the type's default removes the entry, so getValue then gives null and
     * isDefined gives false. Returns the previously stored value, or null if there was none.
     */
    public <T> T setValue(final MeasurementType<T> type, final T value) {

        if (value == null || value.equals(type.getDefaultValue())) {
            return (T) values.remove(type);
        } else {
            return (T) values.put(type, value);
        }
    }

    public <T> T getValue(final MeasurementType<T> type) {

        // noinspection unchecked
        return (T) values.get(type);
    }

    public <T> T  getValueOrDefault(final MeasurementType<T> type) {

        final T value = getValue(type);
        return value != null ? value : type.getDefaultValue();
    }

    /**
     * Gets all listed {@link MeasurementType}'s value. Value for {@link MeasurementType} equals to null is also
     * returned as null.
     */
    public <T> T[] getValues(final MeasurementType<T>... types) {

        // A null or empty argument gives null, not an empty array.
        if (ArrayUtils.isEmpty(types)) {
            return null;
        } else {
            final int len = types.length;
            // noinspection unchecked
            T[] result = (T[]) Array.newInstance(types[0].getType(), len);
            for (int i = 0; i < len; i++) {
                result[i] = getValue(types[i]);
            }
            return result;
        }
    }


    public boolean isDefined(final MeasurementType type) {

        return values.containsKey(type);
    }

    @Override
    public String toString() {

        return getKey() + values.toString();
    }

    /**
     * Calls {@link PerformanceUtils#hasAnyPositive(Double...)} for the listed types' values.
     *
     * @return true if this Sample contains at least one positive value for the listed types
     */
    public boolean hasAnyPositive(final DoubleMeasurement... types) {
         return PerformanceUtils.hasAnyPositive(getValues(types));
    }

    public boolean hasAnyGreaterThan(final double threshold, final DoubleMeasurement... types) {
        for (DoubleMeasurement type : types) {
            final Double value = getValue(type);
            // The undefined check has to run first: the comparison unboxes value, and getValue
            // returns null for any type not stored.
            if (!PerformanceUtils.isUndefined(value) && value > threshold) {
                return true;
            }
        }
        return false;
    }

    public boolean hasAnyIllegal() {

        for (Object value : values.values()) {
            // Only Double entries are checked; values of other types never count as illegal.
            if (value instanceof Double && PerformanceUtils.isIllegal((Double)value)) {   // doubles have NaN and Infinity
                return true;
            }
        }
        return false;
    }
    public boolean hasAnyIllegal(final DoubleMeasurement... types) {

        return PerformanceUtils.hasAnyIllegal(getValues(types));
    }


    /**
     * Checks all stored numeric values with {@link PerformanceUtils#isNegative}.
     */
    public boolean hasAnyNegative() {

        return hasAnyNegative(values.values());
    }

    public boolean hasAnyNegative(final Collection<Object> expectedPositiveMeasurements) {

        for (Object value : expectedPositiveMeasurements) {
            // Any Number is compared as a double; non-numeric values are skipped.
            if (value instanceof Number && PerformanceUtils.isNegative(((Number)value).doubleValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls {@link PerformanceUtils#hasAnyNegative} for the provided {@link MeasurementType}'s values.
     */
    public boolean hasAnyNegative(final DoubleMeasurement... types) {

        return PerformanceUtils.hasAnyNegative(getValues(types));
    }


    /**
     * Calls {@link PerformanceUtils#hasAnyInvalidPercentRatio(Double...)}.
     */
    public boolean hasAnyInvalidPercentRatio(final DoubleMeasurement... types) {

        return PerformanceUtils.hasAnyInvalidPercentRatio(getValues(types));
    }


    public boolean isUndefined(final DoubleMeasurement type) {

        return PerformanceUtils.isUndefined(getValue(type));
    }


    /**
     * Sums the listed {@link MeasurementType}'s values with {@link PerformanceUtils#sum}.
     */
    public Double sum(final DoubleMeasurement... types) {

        return PerformanceUtils.sum(getValues(types));
    }


    public Double max(final DoubleMeasurement... types) {

        return PerformanceUtils.max(getValues(types));
    }

    /**
     * Sets each listed {@link MeasurementType}'s value that is positive to zero.
     */
    public void positiveValueToZero(final DoubleMeasurement... types) {

        for (DoubleMeasurement type : types) {
            if (PerformanceUtils.isPositive(getValue(type))) {
                // If 0.0 equals the type's default, this removes the entry instead of storing
                // zero.
                setValue(type, 0.0d);
            }
        }
    }


    /**
     * Two samples with the same key are equal even when their values differ.
     */
    @Override
    public boolean equals(final Object o) {

        if (this == o) {
            return true;
        }
        if (!(o instanceof Sample)) {
            return false;
        }

        final Sample that = (Sample) o;
        return key.equals(that.key);
    }

    @Override
    public int hashCode() {

        return key.hashCode();
    }
}
