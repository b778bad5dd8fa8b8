/*
 * Configures an IntegrationMetricsIterBase for the "processor" object, asking for the node uuid
 * with the domain_busy, processor_busy and processor_elapsed_time counters.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class ProcessorIntegrationBuilder extends IntegrationMetricsIterBase {

    public static final String DOMAIN_BUSY = "domain_busy";
    public static final String PROCESSOR_BUSY = "processor_busy";
    public static final String PROCESSOR_ELAPSED_TIME = "processor_elapsed_time";

    public ProcessorIntegrationBuilder(PerfContext perfContext) {
        super(perfContext, "processor", new String[] {
                "node_uuid",
                DOMAIN_BUSY, PROCESSOR_BUSY, PROCESSOR_ELAPSED_TIME
        });
    }
}
