/*
 * Collects DiskMetricsBuilder's seven counters, with its legacy-simulator id fallback, for the
 * "disk:constituent" object.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class DiskConstituentMetricsBuilder extends DiskMetricsBuilder {

    DiskConstituentMetricsBuilder(PerfContext perfContext, int workerNum) {
        super(perfContext, "disk:constituent", workerNum);
    }
}
