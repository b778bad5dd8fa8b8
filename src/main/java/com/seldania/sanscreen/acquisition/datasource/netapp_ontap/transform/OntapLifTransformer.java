/*
 * Computes receive and transmit utilization for each LIF from two polls of the lif object. Each
 * LIF's node and port, looked up by its perf uuid, select the Ethernet speed entry, and the
 * recv_data and sent_data rates are measured against that speed. Utilization math, formatting and
 * CSV writing reuse OntapEthTransformer, and the output goes to a lif-utilization file.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.NetAppOntapDataSource;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.NetAppOntapFoundationSummaryData;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class OntapLifTransformer extends OntapPerfTransformerBase {

    private static final Logger LOG = Logger.getLogger(OntapLifTransformer.class);

    public static void transformLifs(OntapMetricsContext ctx) {

        TableDebug tableDebug = getTableDebug(ctx);

        Map<String, NetAppOntapFoundationSummaryData.EthSpeedDuplex> ethSpeeds = ctx.foundationSummary.getEthSpeedDuplexMap();

        // Both maps are keyed by the LIF's perf uuid, the same value read from each row below.
        Map<String, String> lifPerfToNode = ctx.foundationSummary.getLifPerfToNodeName();
        Map<String, String> lifPerfToPort = ctx.foundationSummary.getLifPerfToPortName();

        ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "lif");

        for (ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "lif")) {

            // Unlike the Ethernet transformer, the comparison runs before the speed lookup, so
            // rows without a previous counterpart are dropped without logging.
            RowCompare rowCompare = getRowCompare(currentRow, previousRows);

            if (rowCompare.hasNoCompare()) {
                continue;
            }

            String lifName = currentRow.getName();
            String lifPerfUuid = currentRow.getUuid();
            String nodeName = lifPerfToNode.get(lifPerfUuid);
            String portName = lifPerfToPort.get(lifPerfUuid);
            // Builds the Ethernet perf key, e.g. node "n1" and port "e0a" give "n1:kernel:e0a". A
            // missing node or port is formatted as "null" inside the key, which then normally
            // finds no speed entry and the row is skipped.
            String ethPerfUuid = String.format("%s:kernel:%s", nodeName, portName);

            NetAppOntapFoundationSummaryData.EthSpeedDuplex ethSpeed = ethSpeeds.get(ethPerfUuid);

            if (ethSpeed == null) {

                LOG.debug(NetAppOntapDataSource.buildLogMessage(ctx.acqPackage,
                        String.format("Failed to find eth model for '%s', ignoring", ethPerfUuid)));

                continue;
            }

            // A null speed gives null utilization and empty cells, not a skipped row.
            Long maxBps = ethSpeed.getBps();
            Double rxBps = rate(rowCompare, "recv_data").toDouble();
            Double txBps = rate(rowCompare, "sent_data").toDouble();

            String rxUtilization = OntapEthTransformer.formatUtilization(OntapEthTransformer.getEthUtilization(rxBps, maxBps));
            String txUtilization = OntapEthTransformer.formatUtilization(OntapEthTransformer.getEthUtilization(txBps, maxBps));

            List<String> rowDebug = tableDebug.createRowDebug();

            // Cells follow header order: timestamp, LIF name as id, node, port, then tx before rx.
            rowDebug.add(String.valueOf(currentRow.getTimestamp()));
            rowDebug.add(lifName);
            rowDebug.add(nodeName);
            rowDebug.add(portName);
            rowDebug.add(txUtilization);
            rowDebug.add(rxUtilization);
        }

        OntapEthTransformer.persistTableDebug(ctx, tableDebug, "lif-utilization");
    }

    private static TableDebug getTableDebug(OntapMetricsContext ctx) {

        TableDebug tableDebug = TableDebug.customTableDebug(ctx.getAcqPackage(), "lif", ctx.getCiTsMs());
        // These headers must list the same columns, in the same order, as the cells transformLifs
        // appends to each row.
        TableDebug.createHeaders(tableDebug, "timestamp", "id", "node.name", "port.name", "tx.utilization", "rx.utilization");
        return tableDebug;
    }
}
