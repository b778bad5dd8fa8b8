/*
 * Reads the cluster object once and records its accumulated read, write, unaligned and size
 * counters as a single sample, stamped with the time the caller supplies rather than any time from
 * the device.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder;

import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.XtremioStorageContext;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioClusterSample;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioClusterSampleSet;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;

import java.util.Collections;

/**
 * Builds a sample of the accumulated read and write counters from the cluster object.
 */
public class ClusterSamplesBuilder
{
    public static XtremioClusterSampleSet build(XtremioClient client, XtremioStorageContext context, long sampleTimeMs) throws DataSourceErrorException
    {
        Long clusterId = context.getSummary().getClusterId();
        XtremioObjects clusters = new XtremioObjects(clusterId, XtremioType.CLUSTERS, client, Collections.singleton(clusterId));
        XtremioObject clusterJson = clusters.iterator().next();

        // The decimal cluster id keys both the set and its one sample; for example id 3 gives the
        // key 3 for each.
        String clusterKey = Long.toString(clusterId);
        XtremioClusterSampleSet clusterSamples = new XtremioClusterSampleSet(clusterKey);

        XtremioClusterSample clusterSample = clusterSamples.getCreateSample(clusterKey);
        // sampleTimeMs is stored as given; the cluster object supplies no timestamp here.
        clusterSample.setSampleTimeMs(sampleTimeMs);
        // Each counter arrives as a string and is wrapped by Numeric.valueOf, so the accumulated
        // totals are not parsed into a Java long here.
        clusterSample.setAccNumRead(Numeric.valueOf(clusterJson.getString("acc-num-of-rd")));
        clusterSample.setAccNumWrite(Numeric.valueOf(clusterJson.getString("acc-num-of-wr")));
        clusterSample.setAccNumUnalignedRead(Numeric.valueOf(clusterJson.getString("acc-num-of-unaligned-rd")));
        clusterSample.setAccNumUnalignedWrite(Numeric.valueOf(clusterJson.getString("acc-num-of-unaligned-wr")));
        clusterSample.setAccSizeReadKb(Numeric.valueOf(clusterJson.getString("acc-size-of-rd")));
        clusterSample.setAccSizeWriteKb(Numeric.valueOf(clusterJson.getString("acc-size-of-wr")));

        return clusterSamples;
    }
}
