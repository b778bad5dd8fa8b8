/*
 * Maps one data row to ten disk, latency, utilization and file-system metrics for a node, each
 * metric taking a block of numberOfNodes columns.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh_performance.builders;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

public class Type1NodeStatisticsParser extends NodeStatisticsParser {

    @Override
    protected void process(String[] valuesArray, int numberOfNodes, int j, IsilonNodePerfStats isilonNodePerfStats) throws DataSourceErrorException {
        // With 3 nodes and j = 2 the columns read are 2, 5, 8 and so on up to 29; a row needs at
        // least 10 * numberOfNodes + 1 columns or the array index fails.
        isilonNodePerfStats.getDiskReadThroughputValues().add(normalizeInvalidValue(valuesArray[j]));
        isilonNodePerfStats.getDiskWriteThroughputValues().add(normalizeInvalidValue(valuesArray[j + numberOfNodes]));
        isilonNodePerfStats.getLatencyValues().add(normalizeInvalidValue(valuesArray[j + numberOfNodes * 2]));
        isilonNodePerfStats.getDiskReadOperationValues().add(normalizeInvalidValue(valuesArray[j + numberOfNodes * 3]));
        isilonNodePerfStats.getDiskWriteOperationValues().add(normalizeInvalidValue(valuesArray[j + numberOfNodes * 4]));
        isilonNodePerfStats.getNodeUtilizationValues().add(normalizeInvalidValue(valuesArray[j + numberOfNodes * 5]));
        isilonNodePerfStats.getFileSystemReadThroughputValues().add(normalizeInvalidValue(valuesArray[j + numberOfNodes * 6]));
        isilonNodePerfStats.getFileSystemWriteThroughputValues().add(normalizeInvalidValue(valuesArray[j + numberOfNodes * 7]));
        isilonNodePerfStats.getFileSystemReadOperationValues().add(normalizeInvalidValue(valuesArray[j + numberOfNodes * 8]));
        isilonNodePerfStats.getFileSystemWriteOperationValues().add(normalizeInvalidValue(valuesArray[j + numberOfNodes * 9]));
    }
}
