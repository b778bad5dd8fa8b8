package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

/**
 * Class to generate performance metrics data for workload_queue_nblade
 * table.
 *
 * Object Name: workload_queue_nblade
 */
public class VolumeWorkloadQNbladeMetricsBuilder extends MetricsIterBase {
    /** Class-specific string representation: {@value} */
    public static final String DELAY_QOS_LIMIT_WAIT_TIME = "delay_qos_limit_wait_time";

    /**
     * Constructor for the {@code VolumeWorkloadQNbladeMetricsBuilder} processing workload queue perf data.
     * @param perfContext represent performance context for module execution
     * @param workerNum number of the worker creating this instance of metrics builder
     */
    VolumeWorkloadQNbladeMetricsBuilder(PerfContext perfContext, int workerNum) {
        // Reads one column from "workload_queue_nblade". There is no no-worker constructor, so
        // callers always pass a worker number.
        super(perfContext, "workload_queue_nblade", workerNum, DELAY_QOS_LIMIT_WAIT_TIME);
    }
}
