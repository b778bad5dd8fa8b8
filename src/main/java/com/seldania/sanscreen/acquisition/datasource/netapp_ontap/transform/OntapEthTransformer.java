/*
 * Computes Ethernet port receive and transmit utilization from two polls of the nic_common object,
 * as a percentage of each port's speed taken from the foundation summary, and writes the results
 * to an eth-utilization CSV. Rows whose key has no speed entry are logged at debug level and
 * skipped, as are rows without a usable previous counterpart. The static utilization, formatting
 * and CSV helpers here are also called by the LIF transformer.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.NetAppOntapDataSource;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.NetAppOntapFoundationSummaryData;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.framework.datasource.BasePollingPackage;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceOutputFileType;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileWriter;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class OntapEthTransformer extends OntapPerfTransformerBase {

    private static final Logger LOG = Logger.getLogger(OntapEthTransformer.class);

    public static void transformEthUtilization(OntapMetricsContext ctx) {

        // The table is built and persisted on every call, independent of isDebugCsv.
        TableDebug tableDebug = getTableDebug(ctx);

        Map<String, NetAppOntapFoundationSummaryData.EthSpeedDuplex> ethSpeeds = ctx.foundationSummary.getEthSpeedDuplexMap();
        ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "nic_common");

        for (ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "nic_common")) {
            // The row's first key is the lookup key into the speed map.
            String perfId = currentRow.getKey1();
            NetAppOntapFoundationSummaryData.EthSpeedDuplex ethSpeed = ethSpeeds.get(perfId);

            // The speed check comes before getRowCompare, so unknown ports skip the comparison
            // entirely.
            if (ethSpeed == null) {

                LOG.debug(NetAppOntapDataSource.buildLogMessage(ctx.acqPackage,
                        String.format("Failed to find eth model for '%s', ignoring", perfId)));

                continue;
            }

            RowCompare rowCompare = getRowCompare(currentRow, previousRows);

            if (rowCompare.hasNoCompare()) {
                continue;
            }

            // The found key, not the perf id, is written as the id column.
            String foundId = ethSpeed.getFoundKey();
            Long maxBps = ethSpeed.getBps();

            Double rxBps = rate(rowCompare, "rx_bytes").toDouble();
            Double txBps = rate(rowCompare, "tx_bytes").toDouble();

            // A null speed gives a null utilization, which formatUtilization turns into an empty
            // cell.
            String rxUtilization = formatUtilization(getEthUtilization(rxBps, maxBps));
            String txUtilization = formatUtilization(getEthUtilization(txBps, maxBps));

            List<String> rowDebug = tableDebug.createRowDebug();

            // Cells follow header order: timestamp, id, then tx before rx.
            rowDebug.add(String.valueOf(currentRow.getTimestamp()));
            rowDebug.add(foundId);
            rowDebug.add(txUtilization);
            rowDebug.add(rxUtilization);
        }

        persistTableDebug(ctx, tableDebug, "eth-utilization");
    }

    private static TableDebug getTableDebug(OntapMetricsContext ctx) {

        TableDebug tableDebug = TableDebug.customTableDebug(ctx.getAcqPackage(), "nic_common", ctx.getCiTsMs());
        TableDebug.createHeaders(tableDebug, "timestamp", "id", "tx.utilization", "rx.utilization");
        return tableDebug;
    }

    /**
     * Percentage of bps over maxBps; for example bps 250,000,000 with maxBps 1,000,000,000 gives
     * 0.25 × 100 = 25.0. A null speed yields null, and a zero speed yields 0.0 instead of the
     * Infinity or NaN that dividing by zero would produce.
     */
    static Double getEthUtilization(Double bps, Long maxBps) {

        if (maxBps == null) {
            return null;
        }

        if (maxBps == 0L) {
            return 0.0;
        }

        return (bps / maxBps) * 100.0;
    }

    static String formatUtilization(Double d) {
        // "%5f" sets a minimum width of 5 and the default six decimals, so 25.0 becomes
        // "25.000000".
        return d == null ? "" : String.format("%5f", d);
    }

    /**
     * Writes one header line prefixed with '#', then one comma-joined line per row, to a log-type
     * CSV named by customKey. try-with-resources closes the writer, and an IOException is logged
     * rather than thrown, so a failed write never stops the caller. The log text names eth
     * utilization even when the LIF transformer calls this.
     */
    static void persistTableDebug(OntapMetricsContext ctx, TableDebug tableDebug, String customKey) {

        BasePollingPackage acqPackage = ctx.getAcqPackage();

        try (
                DSFileWriter debugWriter = acqPackage.getRecordingSession().getCurrentSample().createTextualOutputFile(
                        acqPackage.getConfiguration(),
                        DataSourceOutputFileType.log,
                        customKey,
                        "csv")) {

            // Headers
            debugWriter.append('#');
            debugWriter.append(StringUtils.join(tableDebug.columnHeaders, ",")).append("\n");

            for (List<String> row : tableDebug.rowValues) {
                debugWriter.append(StringUtils.join(row, ",")).append("\n");
            }

        } catch (IOException ex) {
            LOG.error(NetAppOntapDataSource.buildLogMessage(acqPackage, "failed to record eth utilization table debug."), ex);
        }
    }
}
