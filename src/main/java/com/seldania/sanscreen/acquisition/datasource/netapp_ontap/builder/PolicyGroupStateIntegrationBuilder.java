/*
 * Reuses the QoS policy group query, taking its cluster and client from a PerfContext.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class PolicyGroupStateIntegrationBuilder extends QosPolicyGroupBuilder {

    public PolicyGroupStateIntegrationBuilder(PerfContext perfContext) {
        super(perfContext.cluster, perfContext.client);
    }
}
