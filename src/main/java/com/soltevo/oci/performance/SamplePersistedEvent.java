/*
 * Sample event that also carries a parent key, a map from ids to sample strings, and a flag for
 * the first report.
 */
package com.soltevo.oci.performance;

import java.util.Collections;
import java.util.Map;

public class SamplePersistedEvent extends AbstractSampleEvent {

    private final String parentKey;
    private final Map<String, String> idToSample;
    private final boolean firstReport;

    /**
     * Private no-argument constructor that leaves the parent key and the map null and the flag
     * false.
     */
    private SamplePersistedEvent() {
        parentKey = null;
        idToSample = null;
        firstReport = false;
    }

    public SamplePersistedEvent(String type, long dataSourceId, long time, String parentKey,
                                Map<String, String> idToSample, boolean firstReport) {
        super(type, dataSourceId, time);
        this.parentKey = parentKey;
        // The map is wrapped, not copied: callers of getIdToSample cannot modify it, but later
        // changes to the passed map still show through. A null map throws NullPointerException.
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
        // Reports only the map size, not its contents.
        return "SamplePersistedEvent{" +
               super.toString() +
               ", parentKey='" + parentKey +
               ", sampleSize=" + idToSample.size() +
               ", firstReport=" + firstReport +
               '}';
    }
}
