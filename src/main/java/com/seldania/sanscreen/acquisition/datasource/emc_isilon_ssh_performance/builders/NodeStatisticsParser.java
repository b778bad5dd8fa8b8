/*
 * Reads comma-separated performance command output line by line and routes each data row's values
 * into per-node IsilonNodePerfStats objects. A Time/Node header line fixes the order of LNNs for
 * the rows that follow, and each LNN is mapped to a node id through the foundation summary data.
 * Subclasses decide in process which columns of a row go into which metric lists. The caller's map
 * is filled in place and returned, so several parsers can feed the same per-node objects.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh_performance.builders;

import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.IsilonFoundationSummaryData;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCLIReader;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public abstract class NodeStatisticsParser {

    private static final Logger logger = Logger.getLogger(NodeStatisticsParser.class);

    /**
     * Called once per data row for each node with a known id; j is the node's 1-based position in
     * the header and column 0 holds the time, so the node's value for metric block k sits at j +
     * numberOfNodes * k.
     */
    protected abstract void process(String valuesArray[], int numberOfNodes, int j, IsilonNodePerfStats isilonNodePerfStats) throws DataSourceErrorException;

    public Map<String, IsilonNodePerfStats> parsePerformanceCommandOutput(IsilonFoundationSummaryData foundationSummaryData, 
                IsilonCLIReader outputStream, Map<String, IsilonNodePerfStats> allNodePerfStats) 
                        throws IOException, DataSourceErrorException {

        // The set detects a repeated LNN; the list keeps header order, which fixes each node's
        // column position.
        Set<Integer> parsedLNNsSet = new HashSet<Integer>();
        List<Integer> lnnList = new ArrayList<Integer>();

        String line = "";
        String[] nodesTempArray;
        while ((line = outputStream.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("Statistic")) {
                continue;
            }
            // Any line starting with #, [ or %, or lacking a comma, ends parsing of the whole
            // output, not just that line; rows already read stay in the map.
            if (line.startsWith("#") || line.startsWith("[") || line.startsWith("%") || !line.contains(",")) {
                logger.warn("Invalid line - " + line);
                break;
            }

            if (line.startsWith("Time/Node")) {
                nodesTempArray = StringUtils.splitByWholeSeparatorPreserveAllTokens(line, ",");
                // Starts at 1 to skip the Time/Node label and stops at cluster, 0 or the first
                // repeated LNN, so a header listing 1,2,3,1,2,3 yields three nodes; a non-numeric
                // cell makes parseInt throw.
                for (int i = 1; i < nodesTempArray.length; i++) {
                    if ("cluster".equals(nodesTempArray[i]) || "0".equals(nodesTempArray[i])) {
                        break;
                    }
                    int nodeId = Integer.parseInt(nodesTempArray[i]);
                    if (parsedLNNsSet.contains(nodeId)) {
                        break;
                    }
                    parsedLNNsSet.add(nodeId);
                    lnnList.add(nodeId);
                }
                // Every LNN known to the summary data must appear in the header, otherwise the
                // whole parse fails with IllegalArgumentException.
                if (parsedLNNsSet.size() != foundationSummaryData.getLnnToNodeIdMap().size()) {
                    throw new IllegalArgumentException("The system has " + foundationSummaryData.getLnnToNodeIdMap().size() +
                            " nodes, but this sample reports only " + parsedLNNsSet.size() + " nodes - " + StringUtils.join(parsedLNNsSet, ","));
                }
                continue;
            }

            final String[] valuesArray = StringUtils.splitByWholeSeparatorPreserveAllTokens(line, ",");
            // Before any header line the list is empty, so data rows met then add nothing.
            final int numberOfNodes = lnnList.size();
            for (int i = 0; i < numberOfNodes; i++) {
                String nodeId = foundationSummaryData.getLnnToNodeIdMap().get(lnnList.get(i));
                // An LNN with no node id in the summary map has its columns skipped.
                if (nodeId == null) {
                    continue;
                }
                // Creates the stats object on first sight; a node already in the map from an
                // earlier parse keeps accumulating into the same lists.
                if (!allNodePerfStats.containsKey(nodeId)) {
                    allNodePerfStats.put(nodeId, new IsilonNodePerfStats(nodeId));
                }
                IsilonNodePerfStats isilonNodePerfStats = allNodePerfStats.get(nodeId);
                // i+1 because column 0 is the time column.
                process(valuesArray, numberOfNodes, i+1, isilonNodePerfStats);
            }
        }
        return allNodePerfStats;
    }

    /**
     * Blank or dash cells count as 0.0, so they lower averages instead of being skipped; any other
     * non-numeric text aborts the parse with a retrieval error.
     */
    protected static double normalizeInvalidValue(String value) throws DataSourceErrorException {
        value = value.trim();
        if ("-".equals(value) || "".equals(value)) {
            return 0.0d;
        }
        try {
            return Double.valueOf(value);
        } catch (java.lang.NumberFormatException e) {
            String errorMsg = "Failed when parsing performance data from device.Error message is " + e.getMessage();
            throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, errorMsg, errorMsg);
        }
    }
}
