/*
 * Collects only the total_ops counter of LUNs, reusing LunMetricsBuilder's handling of the "lun"
 * object and its performance ids.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class LunAccessedBuilder extends LunMetricsBuilder {

    static final String LUN_ACCESSED_BUILDER = "LunAccessedBuilder";

    public LunAccessedBuilder(PerfContext perfContext) {
        // Without an explicit worker number, worker 0 is used.
        this(perfContext, 0);
    }

    public LunAccessedBuilder(PerfContext perfContext, int workerNum) {
        super(perfContext, workerNum, "total_ops");
    }
}
