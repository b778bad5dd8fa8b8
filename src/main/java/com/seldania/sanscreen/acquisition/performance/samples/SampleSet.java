/*
 * Holds the samples of one device, keyed by sample key, and aggregates one measurement across all
 * of them. With the public constructor the map is a TreeMap, so every traversal, including
 * getSampleValues, goes in sorted key order. Samples are added directly or created on first lookup
 * through the metadata's newSample. The metadata's measurement types decide which types may be
 * read out as arrays. The aggregation methods turn a type into one array per sample with
 * getSampleValues and hand it to PerformanceUtils.
 */
package com.seldania.sanscreen.acquisition.performance.samples;

import com.seldania.sanscreen.acquisition.performance.PerformanceUtils;
import com.seldania.sanscreen.acquisition.performance.samples.type.BooleanMeasurement;
import com.seldania.sanscreen.acquisition.performance.samples.type.DoubleMeasurement;
import com.seldania.sanscreen.acquisition.performance.samples.type.LongMeasurement;
import com.seldania.sanscreen.acquisition.performance.samples.type.MeasurementType;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Collection of a device's {@link Sample}s keyed by sample key, with aggregation
 * of their measurement values.
 *
 */
public class SampleSet<S extends Sample> implements Iterable<S>, Serializable {

    private static final long serialVersionUID = 4409209220769047916L;


    private final String deviceKeyString;

    private final Map<String, S> samples;

    private final SampleMetadata<S> sampleMetadata;


    public SampleSet(final String deviceKeyString, final SampleMetadata<S> sampleMetadata) {

        this.deviceKeyString = deviceKeyString;
        this.sampleMetadata = sampleMetadata;
        this.samples = new TreeMap<String, S>();
    }

    /**
     * The given map is used as is, not copied, so its ordering and any outside changes to it carry
     * into this set.
     */
    protected SampleSet(final String deviceKeyString, final SampleMetadata<S> sampleMetadata, final Map<String, S> samples) {

        this.deviceKeyString = deviceKeyString;
        this.sampleMetadata = sampleMetadata;
        this.samples = samples;
    }


    public boolean isEmpty() {

        return samples.isEmpty();
    }

    public boolean hasSamples() {

        return !samples.isEmpty();
    }

    public void addSample(final S sample) {

        // A sample whose key is already present replaces the earlier one.
        samples.put(sample.getKey(), sample);
    }

    public S getSample(final String sampleKey) {

        return samples.get(sampleKey);
    }

    public S getCreateSample(final String sampleKey) {

        // Looks up first so an existing sample is reused; only on a miss is a new empty sample
        // built from the metadata and stored under the same key.
        S sample = getSample(sampleKey);
        if (sample == null) {
            sample = sampleMetadata.newSample(sampleKey);
            addSample(sample);
        }
        return sample;
    }

    public boolean containsSample(final String sampleKey) {

        return samples.containsKey(sampleKey);
    }

    public String getDeviceKeyString() {

        return deviceKeyString;
    }


    public Iterable<S> getSamples() {

        // Returns the map's live values view, so later additions and clear show through it.
        return samples.values();
    }

    /**
     * Fetch all {@link Sample}(s) specific {@link MeasurementType} values.
     *
     * @param type represents specific measurement type value for all {@link Sample}(s).
     * @return specific {@link MeasurementType} values for all {@link Sample}(s)
     */
    public <T> T[] getSampleValues(final MeasurementType<T> type) {

        // Only types declared in the metadata are accepted; any other type, even one a sample
        // happens to hold, is rejected.
        if (!sampleMetadata.getMeasurementTypes().contains(type)) {
            throw new IllegalArgumentException("Unknown type for this sample set: " + type);
        }
        // noinspection unchecked
        T[] result = (T[]) Array.newInstance(type.getType(), samples.size());

        int index = 0;
        for (Sample sample : samples.values()) {
            // A sample without the type leaves null in its slot, and since Sample drops default
            // values, a stored default also shows as null; for three samples where only the second
            // lacks it, the result is [a, null, c].
            result[index++] = sample.getValue(type);
        }
        return result;
    }


    public int size() {

        return samples.size();
    }

    public void clear() {

        samples.clear();
    }

    public SampleMetadata<S> getSampleMetadata() {

        return sampleMetadata;
    }


    /**
     * Returns the measurement types that have a value in at least one sample.
     */
    public Set<MeasurementType> getActiveMeasurements() {

        // Starts by treating every declared type as inactive and strikes a type out the first time
        // any sample has a non-null value for it.
        final Set<MeasurementType> inactiveMeasurements = new HashSet<MeasurementType>(getSampleMetadata().getMeasurementTypes());
        for (S sample : getSamples()) {
            Iterator<MeasurementType> i = inactiveMeasurements.iterator();
            while (i.hasNext()) {
                MeasurementType measurement = i.next();
                if (sample.getValue(measurement) != null) {
                    i.remove();
                }
            }
            // Once every type has been seen, the remaining samples cannot change the result, so
            // the scan stops early.
            if (inactiveMeasurements.isEmpty()) {
                break;
            }
        }
        // Rebuilding from the metadata set in a LinkedHashSet keeps the metadata's type order; for
        // types A, B, C where one sample holds A and another holds C, the leftover inactive set is
        // {B} and the result is [A, C]. With no samples the result is empty.
        final Set<MeasurementType> activeMeasurements = new LinkedHashSet<MeasurementType>(getSampleMetadata().getMeasurementTypes());
        activeMeasurements.removeAll(inactiveMeasurements);
        return activeMeasurements;
    }

    @Override
    public boolean equals(final Object o) {

        if (this == o) {
            return true;
        }
        if (!(o instanceof SampleSet)) {
            return false;
        }

        final SampleSet that = (SampleSet) o;

        if (deviceKeyString != null ? !deviceKeyString.equals(that.deviceKeyString) : that.deviceKeyString != null) {
            return false;
        }
        // Sample equality is by key only, so two sets holding the same keys with different values
        // compare equal here.
        if (!samples.equals(that.samples)) {
            return false;
        }
        if (sampleMetadata != null ? !sampleMetadata.equals(that.sampleMetadata) : that.sampleMetadata != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {

        int result = deviceKeyString != null ? deviceKeyString.hashCode() : 0;
        result = 31 * result + samples.hashCode();
        result = 31 * result + (sampleMetadata != null ? sampleMetadata.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Samples{" +
                "deviceKey='" + deviceKeyString + '\'' +
                ", samples=" + samples +
                ", samplesMetadata=" + sampleMetadata +
                '}';
    }


        /**
     * Sums specific {@link MeasurementType} values for all {@link Sample}(s).
     *
     * @param type represents specific measurement type value for all {@link Sample}(s).
     * @return sum of all values for specific {@link MeasurementType} value for all {@link Sample}(s).
     */
    public Long sum(final LongMeasurement type) {

        return PerformanceUtils.sum(getSampleValues(type));
    }


    public Double sum(final DoubleMeasurement type) {

        return PerformanceUtils.sum(getSampleValues(type));
    }


    public Boolean or(final BooleanMeasurement type) {

        return PerformanceUtils.or(getSampleValues(type));
    }


    public Boolean and(final BooleanMeasurement type) {

        return PerformanceUtils.and(getSampleValues(type));
    }


    public Double average(final DoubleMeasurement type) {

        return PerformanceUtils.average(getSampleValues(type));
    }


    public Double weightedAverage(final DoubleMeasurement valueType,
                              final DoubleMeasurement weightType) {
        // Both arrays come from the same ordered traversal of the map, so index i of the values
        // and index i of the weights belong to the same sample.
        return PerformanceUtils.weightedAverage(getSampleValues(valueType), getSampleValues(weightType));
    }


    public Double weightedAveragePercent(final DoubleMeasurement valueType,
                                     final DoubleMeasurement weightType) {
        return PerformanceUtils.weightedAveragePercent(getSampleValues(valueType), getSampleValues(weightType));
    }


    @Override
    public Iterator<S> iterator() {
        // Iterates the map's live values, so the iteration order matches the order used by
        // getSampleValues.
        return samples.values().iterator();
    }


}
