/*
 * Reuses VServerBuilder unchanged, taking its cluster and client from a PerfContext; the two
 * constants name SVM identity fields.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class SvmStateIntegrationBuilder extends VServerBuilder {

    public static final String VSERVER_NAME = "vserver_name";
    public static final String VSERVER_UUID = "vserver_uuid";

    public SvmStateIntegrationBuilder(PerfContext perfContext) {
        super(perfContext.cluster, perfContext.client);
    }
}
