/*
 * Configures a PerfCounterBuilder for the cifs:node object, passing cifs_op_count as its counter
 * argument.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;

public class CifsNodePerfMetaBuilder extends PerfCounterBuilder {
    public static final String CIFS_NODE_PERF_META_BUILDER = "CifsNodePerfMetaBuilder";

    CifsNodePerfMetaBuilder(ZapiCluster zapiCluster, ZapiClient client) {
        super(zapiCluster, client, "cifs:node", "cifs_op_count");
    }
    
    /**
     * Convenience form that takes cluster and client from a PerfContext and delegates to the first
     * constructor.
     */
    CifsNodePerfMetaBuilder(PerfContext perfContext) {
		this(perfContext.cluster, perfContext.client);
	}
}
