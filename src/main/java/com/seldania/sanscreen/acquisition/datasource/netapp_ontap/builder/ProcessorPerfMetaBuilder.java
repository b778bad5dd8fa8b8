/*
 * Points PerfCounterBuilder at the processor object and its domain_busy counter. It works either
 * for a given cluster and client or for those held by a PerfContext.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;

public class ProcessorPerfMetaBuilder extends PerfCounterBuilder {

    static final String PROCESSOR_PERF_META_BUILDER = "ProcessorPerfMetaBuilder";

    ProcessorPerfMetaBuilder(ZapiCluster cluster, ZapiClient client) {
        super(cluster, client, "processor", "domain_busy");
    }

    ProcessorPerfMetaBuilder(PerfContext perfContext) {
        this(perfContext.cluster, perfContext.client);
    }
}
