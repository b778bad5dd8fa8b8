/*
 * Holds one storage's performance state between polls, on top of the key and foundation summary
 * kept by the base class. XtremioHttpPerformancePackage reads each previous sample set and
 * replaces it with the current one every poll, and uses the stored XMS time as the start of the
 * next object performance window.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http;

import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioClusterSampleSet;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioTargetSampleSet;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioVolumeSampleSet;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationDataReport;
import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.StandardPerformanceContext;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;

import java.time.ZonedDateTime;

public class XtremioStorageContext extends StandardPerformanceContext<Storage.StorageKey, XtremioFoundationSummaryData>
{
    /**
     * Null until the counter path's first poll for this storage; a null value means only priming
     * happens.
     */
    private XtremioVolumeSampleSet previousVolumeSamples = null;
    private XtremioTargetSampleSet previousTargetSamples = null;
    private XtremioClusterSampleSet previousClusterSamples = null;
    /**
     * Null until an object API poll ends; while null, raw reporting is skipped. The package sets
     * it to null on every poll when the API is unsupported.
     */
    private ZonedDateTime previousXmsDateTime = null;

    public XtremioStorageContext(Storage.StorageKey storageKey, FoundationDataReport<XtremioFoundationSummaryData> summary)
    {
        super(storageKey, summary);
    }

    /**
     * Returns the same object as getFoundationSummaryData.
     */
    public XtremioFoundationSummaryData getSummary() {
        return getFoundationSummaryData();
    }

    public XtremioVolumeSampleSet getPreviousVolumeSamples()
    {
        return previousVolumeSamples;
    }

    public void setPreviousVolumeSamples(XtremioVolumeSampleSet previousVolumeSamples)
    {
        this.previousVolumeSamples = previousVolumeSamples;
    }

    public XtremioTargetSampleSet getPreviousTargetSamples()
    {
        return previousTargetSamples;
    }

    public void setPreviousTargetSamples(XtremioTargetSampleSet previousTargetSamples)
    {
        this.previousTargetSamples = previousTargetSamples;
    }

    public XtremioClusterSampleSet getPreviousClusterSamples()
    {
        return previousClusterSamples;
    }

    public void setPreviousClusterSamples(XtremioClusterSampleSet previousClusterSamples)
    {
        this.previousClusterSamples = previousClusterSamples;
    }

    public ZonedDateTime getPreviousXmsDateTime() 
    {
        return previousXmsDateTime;
    }

    public void setPreviousXmsDateTime(ZonedDateTime previousXmsDateTime)
    {
        this.previousXmsDateTime = previousXmsDateTime;
    }
}
