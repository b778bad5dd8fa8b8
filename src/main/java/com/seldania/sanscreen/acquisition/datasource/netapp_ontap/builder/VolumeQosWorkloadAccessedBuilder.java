package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

/**
 * Builder instance for volume qos metrics building process.
 *
 * Metrics Source Table: workload_volume
 */
public class VolumeQosWorkloadAccessedBuilder extends VolumeQosWorkloadMetricsBuilder {
    /** Class-specific tag {@value}. */
    final static String VOLUME_QOS_WORKLOAD_ACCESSED_BUILDER = "VolumeQosWorkloadAccessedBuilder";

    /**
     * Create an instance for processing volume QoS metrics.
     * @param perfContext represent performance context
     */
    public VolumeQosWorkloadAccessedBuilder(PerfContext perfContext) {
        // A caller that runs a single builder gets worker number 0.
        this(perfContext, 0);
    }

    /**
     * Create builder instance.
     * @param perfContext represent performance context
     * @param workerNum number of the worker creating this instance of metrics builder
     */
    VolumeQosWorkloadAccessedBuilder(PerfContext perfContext, int workerNum) {
        // Only the OPS column is requested. The parent's sim-legacy fallback in build() and
        // getPerfIds() still applies.
        super(perfContext, workerNum, OPS);
    }
}
