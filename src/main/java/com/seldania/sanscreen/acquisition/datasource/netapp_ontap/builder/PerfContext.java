/*
 * Bundles what the performance builders need: the package, the cluster model, the client, both
 * configurations and an optional foundation summary, all fixed at construction. Builders in this
 * package read the package-private fields directly, for example perfContext.cluster and
 * perfContext.client. getThreadCount decides how many worker threads to use.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.NetAppOntapFoundationSummaryData;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.config.NetAppOntapFoundationConfiguration;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.config.NetAppOntapPerformanceConfiguration;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;

/**
 * Packages all the context data in here
 */
public class PerfContext {
    final com.seldania.sanscreen.acquisition.framework.datasource.Package ontapPackage;
    final ZapiCluster cluster;
    final ZapiClient client;
    final NetAppOntapFoundationConfiguration foundationConfig;
    final NetAppOntapPerformanceConfiguration perfConfig;
    final NetAppOntapFoundationSummaryData foundationSummary;

    public PerfContext(com.seldania.sanscreen.acquisition.framework.datasource.Package ontapPackage,
                       ZapiCluster cluster,
                       ZapiClient client,
                       NetAppOntapFoundationConfiguration foundationConfig,
                       NetAppOntapPerformanceConfiguration perfConfig,
                       NetAppOntapFoundationSummaryData foundationSummary) {
        this.ontapPackage = ontapPackage;
        this.cluster = cluster;
        this.client = client;
        this.foundationConfig = foundationConfig;
        this.perfConfig = perfConfig;
        this.foundationSummary = foundationSummary;
    }

    public int getThreadCount() {
        // The node count comes from the foundation summary's UUID-to-name map when a summary
        // exists, and from the cluster's node list otherwise. It is computed on every call, so one
        // of the two must be non-null.
        int numberOfNodes = (foundationSummary != null) ? foundationSummary.getNodeUuidToName().size(): cluster.getNodes().size();
        // Without a performance configuration, the foundation configuration's concurrent thread
        // count is returned, so foundationConfig must be non-null in that case.
        if ( perfConfig == null )
            return foundationConfig.getFoundationConcurrentThreadCount();

        // A configured thread count of 0 means scale with the number of nodes
        boolean autoScalingEnabled =  perfConfig.getThreadCount() == 0;
        // Example: a configured count of 8 gives 8 whatever the node count. A configured count of
        // 0 with a minimum of 4 gives 6 for six nodes and 4 for two nodes.
        return (!autoScalingEnabled) ?  perfConfig.getThreadCount() :
                Math.max(perfConfig.getMinPerfThreadCount(),numberOfNodes);
    }
}
