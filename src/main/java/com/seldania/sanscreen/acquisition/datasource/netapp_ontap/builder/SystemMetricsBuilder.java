/*
 * Requests two counters of the system perf object, avg_processor_busy and cpu_elapsed_time1,
 * through MetricsIterBase with no overrides.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class SystemMetricsBuilder extends MetricsIterBase {

    public static final String AVG_PROCESSOR_BUSY = "avg_processor_busy";
    public static final String CPU_ELAPSED_TIME1 = "cpu_elapsed_time1";

    SystemMetricsBuilder(PerfContext perfContext) {
        super(perfContext, "system", new String[]{AVG_PROCESSOR_BUSY, CPU_ELAPSED_TIME1});
    }

}
