/*
 * Turns two consecutive polls of a disk performance object into per-disk samples. For each current
 * row with a usable previous counterpart, it derives read and write IOPS, read and write
 * throughput from block counters, a capped busy percentage, and a read/write split of that
 * percentage. Both public entry points share one routine that differs only in the object name it
 * reads. When debug CSV output is on, the same values are re-derived from raw deltas into a
 * positional table whose headers are built before the loop and which is persisted once after it.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.framework.datasource.BasePollingPackage;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerDiskSample;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class OntapDiskTransformer extends OntapPerfTransformerBase {

    /**
     * Entry point for the plain "disk" performance object.
     */
    public static void transformToDiskPerf(OntapMetricsContext ctx) {
        transformToDiskPerf(ctx, "disk");
    }

    /**
     * Same mapping as the plain disk entry point, applied to the "disk:constituent" object rows.
     */
    public static void transformDiskConstituentPerf(OntapMetricsContext ctx) {
        transformToDiskPerf(ctx, "disk:constituent");
    }

    private static void transformToDiskPerf(OntapMetricsContext ctx, String objectName) {

        TableDebug tableDebug = getTableDebug(ctx, objectName);
        ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, objectName);

        // With no previous rows there is nothing to take deltas against, so the method returns
        // before the loop and before persistTableDebug; such a poll yields no disk samples and no
        // debug file.
        if (previousRows.isEmpty()) {
            return;
        }

        for (ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, objectName)) {

            RowCompare rowCompare = getRowCompare(currentRow, previousRows);

            // Rows for which getRowCompare found no usable counterpart produce no sample and no
            // debug row.
            if (rowCompare.hasNoCompare()) {
                continue;
            }

            String diskUid = rowCompare.perfId;

            // Perf ids that are keys of the backend LUN map are re-keyed to the mapped value, so
            // the sample lands under that value; any other id is used unchanged.
            Map<String, String> backendLunDiskUuidtoName = ctx.foundationSummary.getBackendLunUuidToName();

            if (backendLunDiskUuidtoName.containsKey(diskUid)) {
                diskUid = backendLunDiskUuidtoName.get(diskUid);
            }

            // The sample is fetched by the resolved key, not by the raw perf id that debugRow
            // later uses for its lookups.
            ServerDiskSample diskSample = ctx.diskSamples.getCreateSample(diskUid);

            // Read IOPS draws on both user_reads and cp_reads; debugRow mirrors this by adding the
            // two operand deltas.
            Numeric readIops = rate(rowCompare, "user_reads", "cp_reads");
            diskSample.setReadIops(readIops.toDouble());

            Numeric writeIops = rate(rowCompare, "user_writes");
            diskSample.setWriteIops(writeIops.toDouble());

            // Block counters are scaled by BLOCK_SIZE_MB to give throughput.
            diskSample.setReadThroughput(rate(rowCompare, BLOCK_SIZE_MB, "user_read_blocks").toDouble());
            diskSample.setWriteThroughput(rate(rowCompare, BLOCK_SIZE_MB, "user_write_blocks").toDouble());

            Numeric totalUtilization = percentCapped(rowCompare, "disk_busy", "base_for_disk_busy");
            diskSample.setTotalUtilization(totalUtilization.toDouble());

            // The read and write shares are computed from the Numerics just stored, each side's
            // IOPS against the read+write total, with totalUtilization as the operand, so the
            // split stays consistent with the stored IOPS and busy values.
            Numeric totalIops = readIops.add(writeIops, true);
            diskSample.setReadUtilization(ratioOrZeroOfOperand(readIops, totalIops, totalUtilization).toDouble());
            diskSample.setWriteUtilization(ratioOrZeroOfOperand(writeIops, totalIops, totalUtilization).toDouble());

            // debugRow returns at once when debug CSV is off, so the null table from getTableDebug
            // is never dereferenced there.
            debugRow(ctx, tableDebug, rowCompare, diskSample);
        }

        TableDebug.persistTableDebug(ctx, tableDebug);
    }

    private static TableDebug getTableDebug(OntapMetricsContext ctx, String objectName) {

        // A null table means no debug output; debugRow checks the same flag before using it.
        if (!ctx.isDebugCsv) {
            return null;
        }

        TableDebug tableDebug = newTableDebug(ctx.getAcqPackage(), objectName, ctx.getCiTsMs());

        // Header order here must match the order in which debugRow appends cells, because rows are
        // plain positional lists. For example, the summed-read headers pair with the user_reads
        // delta, the cp_reads delta, a blank cell, the summed delta and the stored read IOPS.
        tableDebug.createSumOfRateCountersHeaders(ServerDiskSample.READ_IOPS.getName(), "user_reads", "cp_reads");
        tableDebug.createRateCounterHeaders("user_writes");

        tableDebug.createOperandCounterHeaders("base_for_disk_busy");
        tableDebug.createRatioCounterHeaders("disk_busy", "base_for_disk_busy");

        tableDebug.createRatioOfOperandHeaders(ServerDiskSample.READ_IOPS.getName(),
                                               ServerDiskSample.TOTAL_IOPS.getName(),
                                               "disk_busy",
                                               ServerDiskSample.READ_UTILIZATION.getName());

        tableDebug.createRatioOfOperandHeaders(ServerDiskSample.WRITE_IOPS.getName(),
                                               ServerDiskSample.TOTAL_IOPS.getName(),
                                               "disk_busy",
                                               ServerDiskSample.WRITE_UTILIZATION.getName());

        tableDebug.createRateCounterHeaders("user_read_blocks");
        tableDebug.createRateCounterHeaders("user_write_blocks");

        return tableDebug;
    }

    /**
     * Recomputes each metric from raw counter deltas next to the value stored on the sample, so
     * the CSV shows both for comparison; each TableDebug helper appends its own cells in header
     * order.
     */
    static void debugRow(
            OntapMetricsContext ctx,
            TableDebug tableDebug,
            RowCompare rowCompare,
            ServerDiskSample diskSample) {

        if (!ctx.isDebugCsv) {
            return;
        }

        // Lookups use the raw perf id, not the backend-LUN-mapped key the sample was stored under.
        String diskName = ctx.foundationSummary.getDiskUidToName().get(rowCompare.perfId);
        String aggrUuid = ctx.foundationSummary.getDiskUidToAggrUuid().get(rowCompare.perfId);

        // isEmpty covers both null and empty, and either falls back to the partition-name map
        // keyed by disk name.
        if (StringUtils.isEmpty(aggrUuid)) {
            aggrUuid = ctx.foundationSummary.getDiskPerfPartnNameToAggrUuid().get(diskName);
        }

        List<String> rowDebug = createRowDebug(tableDebug, diskName, rowCompare.perfId, aggrUuid, rowCompare);

        Numeric deltaUserReads = tableDebug.debugOperandDelta(rowDebug, rowCompare, "user_reads");
        Numeric deltaCpReads = tableDebug.debugOperandDelta(rowDebug, rowCompare, "cp_reads");
        Numeric deltaReads = deltaUserReads.add(deltaCpReads, true);

        // Blank cell, kept so the summed-read cells line up with their headers.
        rowDebug.add("");

        rowDebug.add(String.valueOf(deltaReads.toDouble()));
        rowDebug.add(String.valueOf(diskSample.getReadIops()));

        Numeric deltaWrites = tableDebug.debugRateCounter(rowDebug,
                                                        rowCompare,
                                                        "user_writes",
                                                        diskSample.getWriteIops());

        Numeric deltaBaseDiskBusy = tableDebug.debugOperandDelta(rowDebug, rowCompare, "base_for_disk_busy");

        // Numeric.ONE_HUNDRED scales the disk_busy ratio to a percentage, matching the stored
        // total utilization.
        Double diskBusy = tableDebug.debugRatioCounter(rowDebug,
                                      rowCompare,
                                      "disk_busy",
                                      deltaBaseDiskBusy,
                                      Numeric.ONE_HUNDRED,
                                      diskSample.getTotalUtilization());

        // The debug split uses op deltas where the sample used IOPS; both ratios share the same
        // elapsed time, so the shares match.
        Numeric deltaTotalOps = deltaReads.add(deltaWrites, true);
        tableDebug.debugRatioOrZeroOfOperand(rowDebug, deltaReads, deltaTotalOps, diskBusy, diskSample.getReadUtilization());
        tableDebug.debugRatioOrZeroOfOperand(rowDebug, deltaWrites, deltaTotalOps, diskBusy, diskSample.getWriteUtilization());

        tableDebug.debugRateCounter(rowDebug,
                                    rowCompare,
                                    "user_read_blocks",
                                    BLOCK_SIZE_MB,
                                    diskSample.getReadThroughput());

        tableDebug.debugRateCounter(rowDebug,
                                    rowCompare,
                                    "user_write_blocks",
                                    BLOCK_SIZE_MB,
                                    diskSample.getWriteThroughput());
    }

    private static TableDebug newTableDebug(BasePollingPackage acqPackage, String objectName, long ciTsMs) {

        // These fixed leading columns must be filled in this same order by createRowDebug.
        TableDebug tableDebug = new TableDebug(acqPackage, objectName, ciTsMs);

        tableDebug.columnHeaders.add("name");
        tableDebug.columnHeaders.add("ci_id");
        tableDebug.columnHeaders.add("zapi_perf_id");
        tableDebug.columnHeaders.add("aggr_uuid");

        tableDebug.columnHeaders.add("zapi_t_s");
        tableDebug.columnHeaders.add("prev_zapi_t_s");
        tableDebug.columnHeaders.add("delta_zapi_t_s");

        return tableDebug;
    }

    private static List<String> createRowDebug(
            TableDebug tableDebug,
            String diskName,
            String diskUid,
            String aggrUuid,
            RowCompare rowCompare) {

        List<String> rowDebug = tableDebug.createRowDebug();
        // dT is the elapsed time between the two polls, written as the delta_zapi_t_s column.
        Long dT = deltaSeconds(rowCompare);

        rowDebug.add(diskName);
        // debugRow passes the perf id as diskUid, so the ci_id and zapi_perf_id columns both hold
        // the perf id.
        rowDebug.add(diskUid);
        rowDebug.add(rowCompare.perfId);
        rowDebug.add(aggrUuid);
        rowDebug.add(String.valueOf(rowCompare.currentRowCells.getTimestamp()));
        rowDebug.add(String.valueOf(rowCompare.previousRowCells.getTimestamp()));
        rowDebug.add(String.valueOf(dT));

        return rowDebug;
    }
}
