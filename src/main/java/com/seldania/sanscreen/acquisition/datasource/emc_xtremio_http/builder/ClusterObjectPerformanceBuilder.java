/*
 * Collects one polling window of cluster-level performance samples. It creates an empty raw sample
 * set keyed by the storage context's key. It then hands that set, and a handler built around the
 * same set, to ObjectPerformanceBuilder, which fills it while parsing the device's reply.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder;

import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.XtremioStorageContext;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioClusterRawSampleSet;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.time.ZonedDateTime;

public class ClusterObjectPerformanceBuilder
{

    public static XtremioClusterRawSampleSet build(XtremioClient client, XtremioStorageContext context, ZonedDateTime currentXmsDateTime) throws DataSourceErrorException
    {
        XtremioClusterRawSampleSet clusterRawSampleSet = new XtremioClusterRawSampleSet(context.getKey().toString());
        ObjectPerformanceBuilder.build(client, context, currentXmsDateTime, clusterRawSampleSet, new ClusterObjectPerformanceJsonHandler(clusterRawSampleSet));
        return clusterRawSampleSet;
    }
}
