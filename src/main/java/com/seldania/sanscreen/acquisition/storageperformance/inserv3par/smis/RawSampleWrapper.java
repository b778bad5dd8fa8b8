/*
 * Pairs a raw performance sample, built from one SMI-S statistics instance under a disk ID, with
 * that instance's StartStatisticTime. The wrappers then compare by that time, so sorting a
 * collection of them puts the samples in chronological order.
 */
package com.seldania.sanscreen.acquisition.storageperformance.inserv3par.smis;

import com.soltevo.oci.platform.common.interfaces.data.performance.RawSample;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.util.Date;

import org.metricshub.wbem.javax.cim.CIMInstance;

public class RawSampleWrapper implements Comparable<RawSampleWrapper> {
    private final RawSample<SMISPerformanceCounters> rawSample;
    private final Date startStatisticTime;
    
    public RawSampleWrapper(final String diskID, final CIMInstance instance)
            throws DataSourceErrorException {
        this.rawSample = new RawSample<SMISPerformanceCounters>(diskID,
                new SMISPerformanceCounters(instance));
        // The date is read by the counters' helper, which can raise DataSourceErrorException for
        // this constructor.
        this.startStatisticTime = SMISPerformanceCounters.extractDateProperty(
                instance, "StartStatisticTime");
    }
    
    @Override
    public int compareTo(RawSampleWrapper other) {
        // Earlier start times sort first; equal times compare as 0.
        return this.startStatisticTime.compareTo(other.getStartStatisticTime());
    }

    public RawSample<SMISPerformanceCounters> getRawSample() {
        return this.rawSample;
    }
    
    public Date getStartStatisticTime() {
        return this.startStatisticTime;
    }
}
