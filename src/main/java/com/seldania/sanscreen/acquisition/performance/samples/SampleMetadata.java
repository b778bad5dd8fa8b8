/*
 * Describes one kind of sample: the element it belongs to, the Sample subclass that holds its
 * values, and the measurement types read from that class when the metadata is built. The type set
 * is fixed at construction and feeds the name lookup. newSample creates empty samples of the class
 * through its public key constructor. SampleSet uses both to check requested types and to create
 * samples on demand.
 */
package com.seldania.sanscreen.acquisition.performance.samples;

import com.google.common.collect.ImmutableSet;
import com.seldania.sanscreen.acquisition.performance.samples.type.MeasurementType;
import com.seldania.sanscreen.acquisition.performance.samples.utils.ReflectionUtils;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Metadata for a set of samples belonging to the provided {@link ElementType}:
 * the sample class and its measurement types.
 *
 */
public class SampleMetadata<S extends Sample> implements Serializable {

    private static final Logger logger = Logger.getLogger(SampleMetadata.class);

    private static final long serialVersionUID = 3915755267893478797L;


    private final ElementType element;

    private final Set<MeasurementType> measurementTypes;

    private final Class<S> sampleClass;

    public SampleMetadata(final ElementType element, final Class<S> sampleClass) {

        this.element = element;
        this.sampleClass = sampleClass;

        // Measurement types are the sample class's public static MeasurementType fields.
        final List<MeasurementType> list = ReflectionUtils.extractPublicStaticFields(sampleClass, MeasurementType.class, true);
        // Copying into an immutable set drops duplicate entries and keeps the list's order for
        // iteration, so getMeasurementTypes can hand out the set without callers being able to
        // change it.
        this.measurementTypes = ImmutableSet.copyOf(list);
    }


    public ElementType getElement() {

        return element;
    }

    public String getElementName() {

        return getElement().getName();
    }

    public String getDeviceName() {

        return getElement().getDeviceType().getName();
    }


    public Set<MeasurementType> getMeasurementTypes() {

        return measurementTypes;
    }

    public Class<S> getSampleClass() {

        return sampleClass;
    }

    /**
     * Builds map where keys are possible {@link MeasurementType} names/aliases and values are given {@link MeasurementType}.
     * @return map[name/aliases -> {@link MeasurementType}]
     */
    public Map<String, MeasurementType> getMeasurementTypesByName() {

        // The initial capacity of four slots per type only affects rehashing, not which entries
        // end up in the map.
        final Map<String, MeasurementType> result = new HashMap<String, MeasurementType>(4 * getMeasurementTypes().size());
        for (MeasurementType<?> type : getMeasurementTypes()) {
            // Later puts overwrite earlier ones, so if two types share a name or alias, the one
            // later in the set's order wins; for example, types A then B both aliased "x" map "x"
            // to B.
            result.put(type.getName(), type);
            for (String alias : type.getAliases()) {
                result.put(alias, type);
            }
        }
        return result;
    }

    /**
     * Creates new instance of this {@link Sample} using its constructor taking the key.
     */
    public S newSample(final String key) {

        try {
            // getConstructor finds only a public constructor taking exactly one String, so a
            // sample class without one fails here.
            Constructor<S> c = sampleClass.getConstructor(String.class);
            return c.newInstance(key);

        } catch (Exception e) {
            final String s = "Failed to instantiate " + sampleClass.getSimpleName();
            logger.error(s, e);
            // Any failure, from a missing constructor to an exception thrown inside it, is logged
            // and rethrown as InternalError, an Error that catch blocks for Exception do not
            // intercept.
            throw new InternalError(s + ": " + e.getMessage());
        }
    }


    @Override
    public boolean equals(final Object o) {

        if (this == o) {
            return true;
        }
        if (!(o instanceof SampleMetadata)) {
            return false;
        }

        final SampleMetadata that = (SampleMetadata) o;

        // Element and sample class are compared by identity rather than with equals.
        if (element != that.element) {
            return false;
        }
        if (sampleClass != that.sampleClass) {
            return false;
        }
        if (!measurementTypes.equals(that.measurementTypes)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {

        // sampleClass is left out of the hash; this stays consistent with equals, because objects
        // that equal each other also share element and types.
        int result = element != null ? element.hashCode() : 0;
        result = 31 * result + measurementTypes.hashCode();
        return result;
    }


    @Override
    public String toString() {
        return "SamplesMetadata{" +
                "element=" + element +
                ", measurementTypes=" + measurementTypes +
                '}';
    }

}
