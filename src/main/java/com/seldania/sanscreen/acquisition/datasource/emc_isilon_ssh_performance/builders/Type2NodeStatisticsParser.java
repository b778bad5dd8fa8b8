/*
 * Maps one data row to a node's in and out throughput and operation lists, reading four of the
 * row's column blocks.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh_performance.builders;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

public class Type2NodeStatisticsParser extends NodeStatisticsParser {

    @Override
    protected void process(String[] valuesArray, int numberOfNodes, int j, IsilonNodePerfStats isilonNodePerfStats) throws DataSourceErrorException {
        // Blocks 0, 1, 4 and 5 are read and blocks 2 and 3 are passed over: with 3 nodes and j = 1
        // the columns are 1, 4, 13 and 16.
        isilonNodePerfStats.getNodeInThroughputValues().add(normalizeInvalidValue(valuesArray[j]));
        isilonNodePerfStats.getNodeOutThroughputValues().add(normalizeInvalidValue(valuesArray[j + numberOfNodes]));
        isilonNodePerfStats.getNodeInOperationValues().add(normalizeInvalidValue(valuesArray[j + numberOfNodes * 4]));
        isilonNodePerfStats.getNodeOutOperationValues().add(normalizeInvalidValue(valuesArray[j + numberOfNodes * 5]));
    }
}
