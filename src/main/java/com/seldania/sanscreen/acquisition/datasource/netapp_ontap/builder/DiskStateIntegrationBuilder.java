/*
 * Runs DiskBuilder's full disk request using the cluster and client taken from a PerfContext.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class DiskStateIntegrationBuilder extends DiskBuilder {

    public DiskStateIntegrationBuilder(PerfContext perfContext) {
        super(perfContext.cluster, perfContext.client);
    }
}
