/*
 * Configures a PerfCounterBuilder for the cifs:vserver object, passing cifs_op_count as its
 * counter argument.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;

public class CifsVserverPerfMetaBuilder extends PerfCounterBuilder {
    public static final String CIFS_VSERVER_PERF_META_BUILDER = "CifsVserverPerfMetaBuilder";

    CifsVserverPerfMetaBuilder(ZapiCluster zapiCluster, ZapiClient client) {
        super(zapiCluster, client, "cifs:vserver", "cifs_op_count");
    }
    
    /**
     * Convenience form that reads cluster and client from a PerfContext and delegates to the first
     * constructor.
     */
    CifsVserverPerfMetaBuilder(PerfContext perfContext) {
		this(perfContext.cluster, perfContext.client);
	}
}
