/*
 * Immutable event that reports a batch of persisted samples for one type, data source and time,
 * all held by AbstractSampleEvent. On top of those it carries a parent key, a map of sample
 * strings keyed by id, and a first-report flag. The public constructor wraps the map read-only,
 * and toString prints only the map's size.
 */
package com.soltevo.oci.performance;

import java.util.Collections;
import java.util.Map;

public class SamplePersistedEvent extends AbstractSampleEvent {

    private final String parentKey;
    private final Map<String, String> idToSample;
    private final boolean firstReport;

    /**
     * Private no-argument constructor that leaves every field null or false.
     */
    private SamplePersistedEvent() {
        parentKey = null;
        idToSample = null;
        firstReport = false;
    }

    public SamplePersistedEvent(String type, long dataSourceId, long time, String parentKey, Map<String, String> idToSample, boolean firstReport) {
        super(type, dataSourceId, time);
        this.parentKey = parentKey;
        // Collections.unmodifiableMap wraps the caller's map without copying it. Callers of
        // getIdToSample cannot modify it, but later changes to the original map still show
        // through. A null map throws NullPointerException here.
        this.idToSample = Collections.unmodifiableMap(idToSample);
        this.firstReport = firstReport;
    }

    public Map<String, String> getIdToSample() {
        return idToSample;
    }

    public String getParentKey() {
        return parentKey;
    }

    public boolean isFirstReport() {
        return firstReport;
    }

    @Override
    public String toString() {
        // Prints sampleSize rather than the map itself, so the log line stays short however many
        // samples there are.
        return "SamplePersistedEvent{" +
                "" + super.toString() + ", " +
                "parentKey='" + parentKey + "', " +
                "sampleSize=" + idToSample.size() + ", " +
                "firstReport=" + firstReport + "" +
                '}';
    }
}
