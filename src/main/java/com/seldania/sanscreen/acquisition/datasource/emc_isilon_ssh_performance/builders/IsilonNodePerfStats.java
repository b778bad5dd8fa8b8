/*
 * Collects per-node performance samples in fourteen lists of doubles, one per metric, and turns
 * each list into an average on demand. Parsers append samples straight into the lists returned by
 * the list getters, one value per metric per parsed output row. calculateAverages then sums and
 * divides each list once and stores the results in the matching avg fields. The avg getters only
 * read those fields, so they return 0.0 until calculateAverages has run, and a metric with no
 * samples also averages to 0.0.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh_performance.builders;

import java.util.ArrayList;
import java.util.List;

/**
 * Storage node throughput statistics
 */
public class IsilonNodePerfStats {

    /**
     * Node identifier given at construction; the parser passes the id it looked up for the node's
     * LNN, which is also the key this object is stored under in the shared map.
     */
    private final String id;

    /**
     * Averages for the disk, latency and utilization metrics; each is written only by its
     * calculateAvg method and stays 0.0 until calculateAverages runs.
     */
    private double avgDiskWriteThroughputRate;
    private double avgDiskReadThroughputRate;
    private double avgLatency;
    private double avgDiskWriteOperations;
    private double avgDiskReadOperations;
    private double avgNodeUtilization;

    /**
     * Set on the first calculateAverages call; after that the call returns at once, so samples
     * added later are not reflected in the averages.
     */
    private boolean isAvgComputed;

    /**
     * Raw samples in arrival order, one entry per parsed output row in which the node appears; the
     * getters hand out these same list objects, so callers append to them directly.
     */
    private final List<Double> diskWriteThroughputValues;
    private final List<Double> diskReadThroughputValues;
    private final List<Double> latencyValues;
    private final List<Double> diskWriteOperationValues;
    private final List<Double> diskReadOperationValues;
    private final List<Double> nodeUtilizationValues;

    /**
     * File-system averages, filled in the same pass as the disk averages and also 0.0 for an empty
     * list.
     */
    private double avgFileSystemWriteThroughputRate;
    private double avgFileSystemReadThroughputRate;
    private double avgFileSystemWriteOperations;
    private double avgFileSystemReadOperations;

    /**
     * The type 1 parser adds to these four lists in the same call that fills the six disk, latency
     * and utilization lists, so after a type 1 parse all ten hold the same number of samples.
     */
    private final List<Double> fileSystemWriteThroughputValues;
    private final List<Double> fileSystemReadThroughputValues;
    private final List<Double> fileSystemWriteOperationValues;
    private final List<Double> fileSystemReadOperationValues;

    private double avgNodeInThroughputRate;
    private double avgNodeOutThroughputRate;
    private double avgNodeInOperations;
    private double avgNodeOutOperations;

    /**
     * The type 2 parser is the one shown that fills these lists, and it touches no others; if they
     * stay empty their averages come out 0.0.
     */
    private final List<Double> nodeInThroughputValues;
    private final List<Double> nodeOutThroughputValues;
    private final List<Double> nodeInOperationValues;
    private final List<Double> nodeOutOperationValues;

    /**
     * All lists start empty, so averaging before any samples are added gives 0.0 for every metric.
     */
    public IsilonNodePerfStats(String nodeId) {
        id = nodeId;

        diskWriteThroughputValues = new ArrayList<Double>();
        diskReadThroughputValues = new ArrayList<Double>();

        latencyValues = new ArrayList<Double>();
        diskWriteOperationValues = new ArrayList<Double>();
        diskReadOperationValues = new ArrayList<Double>();

        nodeUtilizationValues = new ArrayList<Double>();
        fileSystemWriteThroughputValues = new ArrayList<Double>();
        fileSystemReadThroughputValues = new ArrayList<Double>();

        fileSystemWriteOperationValues = new ArrayList<Double>();
        fileSystemReadOperationValues = new ArrayList<Double>();

        nodeInThroughputValues = new ArrayList<Double>();
        nodeOutThroughputValues = new ArrayList<Double>();

        nodeInOperationValues = new ArrayList<Double>();
        nodeOutOperationValues = new ArrayList<Double>();
    }

    public double getAvgFileSystemWriteThroughputRate() {
        return avgFileSystemWriteThroughputRate;
    }

    public double getAvgFileSystemReadThroughputRate() {
        return avgFileSystemReadThroughputRate;
    }

    public double getAvgFileSystemWriteOperations() {
        return avgFileSystemWriteOperations;
    }

    public double getAvgFileSystemReadOperations() {
        return avgFileSystemReadOperations;
    }

    /**
     * Returns the live list, not a copy; parsers add samples through it.
     */
    public List<Double> getFileSystemWriteThroughputValues() {
        return fileSystemWriteThroughputValues;
    }

    public List<Double> getFileSystemReadThroughputValues() {
        return fileSystemReadThroughputValues;
    }

    public List<Double> getFileSystemWriteOperationValues() {
        return fileSystemWriteOperationValues;
    }

    public List<Double> getFileSystemReadOperationValues() {
        return fileSystemReadOperationValues;
    }

    public double getAvgNodeUtilization() {
        return avgNodeUtilization;
    }

    public List<Double> getNodeUtilizationValues() {
        return nodeUtilizationValues;
    }


    public double getAvgDiskWriteOperations() {
        return avgDiskWriteOperations;
    }

    public double getAvgDiskReadOperations() {
        return avgDiskReadOperations;
    }

    public List<Double> getDiskWriteThroughputValues() {
        return diskWriteThroughputValues;
    }

    public List<Double> getDiskReadThroughputValues() {
        return diskReadThroughputValues;
    }

    public List<Double> getLatencyValues() {
        return latencyValues;
    }

    public List<Double> getDiskWriteOperationValues() {
        return diskWriteOperationValues;
    }

    public List<Double> getDiskReadOperationValues() {
        return diskReadOperationValues;
    }

    public String getId() {
        return id;
    }

    public double getAvgDiskWriteThroughputRate() {
        return avgDiskWriteThroughputRate;
    }

    public double getAvgDiskReadThroughputRate() {
        return avgDiskReadThroughputRate;
    }

    public double getAvgLatency() {
        return avgLatency;
    }

    public double getAvgNodeInThroughputRate() {
        return avgNodeInThroughputRate;
    }

    public double getAvgNodeOutThroughputRate() {
        return avgNodeOutThroughputRate;
    }

    public double getAvgNodeInOperations() {
        return avgNodeInOperations;
    }

    public double getAvgNodeOutOperations() {
        return avgNodeOutOperations;
    }

    public List<Double> getNodeInThroughputValues() {
        return nodeInThroughputValues;
    }

    public List<Double> getNodeOutThroughputValues() {
        return nodeOutThroughputValues;
    }

    public List<Double> getNodeInOperationValues() {
        return nodeInOperationValues;
    }

    public List<Double> getNodeOutOperationValues() {
        return nodeOutOperationValues;
    }

    /**
     * Computes all fourteen averages in one pass; the flag is set before the work, so repeat calls
     * do nothing even if the lists have grown since.
     */
    public void calculateAverages() {

        if (isAvgComputed) {
            return;
        }
        isAvgComputed = true;

        calculateAvgDiskWriteThroughputRate();
        calculateAvgDiskReadThroughputRate();
        calculateAvgLatency();
        calculateAvgDiskWriteOperations();
        calculateAvgDiskReadOperations();
        calculateAvgNodeUtilization();
        calculateAvgFileSystemWriteThroughputRate();
        calculateAvgFileSystemReadThroughputRate();
        calculateAvgFileSystemWriteOperations();
        calculateAvgFileSystemReadOperations();
        calculateAvgNodeInThroughputRate();
        calculateAvgNodeOutThroughputRate();
        calculateAvgNodeInOperations();
        calculateAvgNodeOutOperations();
    }

    /**
     * Each calculateAvg method follows one pattern: sum its list, then divide by that list's own
     * size, so lists of different lengths are averaged independently.
     */
    private void calculateAvgDiskWriteThroughputRate() {
        double valuesSum = calculateValuesSum(this.diskWriteThroughputValues);
        this.avgDiskWriteThroughputRate = calculateValuesAvg(valuesSum, this.diskWriteThroughputValues.size());
    }

    private void calculateAvgDiskReadThroughputRate() {
        double valuesSum = calculateValuesSum(this.diskReadThroughputValues);
        this.avgDiskReadThroughputRate = calculateValuesAvg(valuesSum, this.diskReadThroughputValues.size());
    }

    private void calculateAvgLatency() {
        double valuesSum = calculateValuesSum(this.latencyValues);
        this.avgLatency = calculateValuesAvg(valuesSum, this.latencyValues.size());
    }

    private void calculateAvgDiskWriteOperations() {
        double valuesSum = calculateValuesSum(this.diskWriteOperationValues);
        this.avgDiskWriteOperations = calculateValuesAvg(valuesSum, this.diskWriteOperationValues.size());
    }

    private void calculateAvgDiskReadOperations() {
        double valuesSum = calculateValuesSum(this.diskReadOperationValues);
        this.avgDiskReadOperations = calculateValuesAvg(valuesSum, this.diskReadOperationValues.size());
    }

    private void calculateAvgNodeUtilization() {
        // Unlike the other metrics, the sum is divided by 10 before averaging: samples 500 and 700
        // give a sum of 1200, scaled to 120, then averaged over 2 to 60.
        double valuesSum = calculateValuesSum(this.nodeUtilizationValues) / 10;
        this.avgNodeUtilization = calculateValuesAvg(valuesSum, this.nodeUtilizationValues.size());
    }

    private void calculateAvgFileSystemWriteThroughputRate() {
        double valuesSum = calculateValuesSum(this.fileSystemWriteThroughputValues);
        this.avgFileSystemWriteThroughputRate = calculateValuesAvg(valuesSum, this.fileSystemWriteThroughputValues.size());
    }

    private void calculateAvgFileSystemReadThroughputRate() {
        double valuesSum = calculateValuesSum(this.fileSystemReadThroughputValues);
        this.avgFileSystemReadThroughputRate = calculateValuesAvg(valuesSum, this.fileSystemReadThroughputValues.size());
    }

    private void calculateAvgFileSystemWriteOperations() {
        double valuesSum = calculateValuesSum(this.fileSystemWriteOperationValues);
        this.avgFileSystemWriteOperations = calculateValuesAvg(valuesSum, this.fileSystemWriteOperationValues.size());
    }

    private void calculateAvgFileSystemReadOperations() {
        double valuesSum = calculateValuesSum(this.fileSystemReadOperationValues);
        this.avgFileSystemReadOperations = calculateValuesAvg(valuesSum, this.fileSystemReadOperationValues.size());
    }

    private void calculateAvgNodeInThroughputRate() {
        double valuesSum = calculateValuesSum(this.nodeInThroughputValues);
        this.avgNodeInThroughputRate = calculateValuesAvg(valuesSum, this.nodeInThroughputValues.size());
    }

    private void calculateAvgNodeOutThroughputRate() {
        double valuesSum = calculateValuesSum(this.nodeOutThroughputValues);
        this.avgNodeOutThroughputRate = calculateValuesAvg(valuesSum, this.nodeOutThroughputValues.size());
    }

    private void calculateAvgNodeInOperations() {
        double valuesSum = calculateValuesSum(this.nodeInOperationValues);
        this.avgNodeInOperations = calculateValuesAvg(valuesSum, this.nodeInOperationValues.size());
    }

    private void calculateAvgNodeOutOperations() {
        double valuesSum = calculateValuesSum(this.nodeOutOperationValues);
        this.avgNodeOutOperations = calculateValuesAvg(valuesSum, this.nodeOutOperationValues.size());
    }

    /**
     * Running sum in list order; each Double is unboxed, and an empty list yields 0.0.
     */
    private double calculateValuesSum(List<Double> values) {
        double valuesSum = 0.0;
        for (double val : values) {
            valuesSum += val;
        }
        return valuesSum;
    }

    /**
     * A size of 0 returns 0.0 instead of dividing, so an empty list gives 0.0 rather than NaN; sum
     * 30.0 over 3 samples gives 10.0.
     */
    private double calculateValuesAvg(double valuesSum, int valuesSize) {
        return valuesSize > 0 ? valuesSum / valuesSize : 0.0;
    }
}
