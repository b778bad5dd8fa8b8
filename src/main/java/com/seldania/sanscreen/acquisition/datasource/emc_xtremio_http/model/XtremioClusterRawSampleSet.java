/*
 * Groups the raw cluster samples into one set tagged as a cluster performance entity, using an
 * element type and sample metadata that every instance shares.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder.PerformanceEntity;
import com.seldania.sanscreen.acquisition.performance.samples.DeviceType;
import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.SampleMetadata;

/**
 * Stores 'Raw' samples for the cluster as a single unit.
 */
public class XtremioClusterRawSampleSet extends XtremioRawSampleSet<XtremioClusterRawSample>
{
    /**
     * The trailing braces create an anonymous subclass of ElementType, not a direct instance.
     */
    private static final ElementType CLUSTER_RAW_TYPE = new ElementType(DeviceType.STORAGE, "xtremioClusterRaw", "xtremioClusterRawData"){};
    private static final SampleMetadata<XtremioClusterRawSample> CLUSTER_RAW_SAMPLE_METADATA = new SampleMetadata<>(CLUSTER_RAW_TYPE, XtremioClusterRawSample.class);
    
    public XtremioClusterRawSampleSet(final String name)
    {
        super(name, CLUSTER_RAW_SAMPLE_METADATA);
    }
    
    @Override
    public PerformanceEntity getPerformanceEntity()
    {
        // The answer is fixed and does not depend on the set's name.
        return PerformanceEntity.CLUSTER;
    }
}
