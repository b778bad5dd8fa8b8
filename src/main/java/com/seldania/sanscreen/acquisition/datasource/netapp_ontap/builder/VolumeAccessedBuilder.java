/*
 * Collects the total_ops counter for volumes through VolumeMetricsBuilder; the one-argument
 * constructor uses worker number 0.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class VolumeAccessedBuilder extends VolumeMetricsBuilder {

    static final String VOLUME_ACCESSED_BUILDER = "VolumeAccessedBuilder";

    VolumeAccessedBuilder(PerfContext perfContext) {
        this(perfContext, 0);
    }
    VolumeAccessedBuilder(PerfContext perfContext, int workerNum) {
        super(perfContext, workerNum, "total_ops");
    }

}
