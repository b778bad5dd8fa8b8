/*
 * Turns two successive ONTAP performance samples into per-node measurements for the "system:node"
 * object. transformNodes first builds three lookups keyed by node name: processor row pairs, one
 * WAFL row pair per node, and counts of non-root aggregates. It then writes a record of rates,
 * percentages, latency and utilization for each node row that has a previous counterpart.
 * getNodeUtilization combines node CPU busy, WAFL consistency-point work and the summed kahuna
 * busy of the node's processors into one percentage capped at 100.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.common.CollectionUtils;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAggregate;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAggregates;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNodeDetail;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class SystemNodeTransformer extends OntapPerfTransformerBase {
    private static final Logger LOG = Logger.getLogger(SystemNodeTransformer.class);

    /**
     * Keys shared by the records below; NODE_VERSION is used as a tag key, the others as numeric
     * field names.
     */
    public static final String NODE_VERSION = "node_version";
    public static final String TOTAL_IOPS = "total_iops";
    public static final String TOTAL_THROUGHPUT = "total_throughput";
    public static final String UTILIZATION = "utilization";
    public static final String DISK_THROUGHPUT_READ = "disk_throughput_read";
    public static final String DISK_THROUGHPUT_WRITTEN = "disk_throughput_written";
    public static final String HDD_THROUGHPUT_READ = "hdd_throughput_read";
    public static final String HDD_THROUGHPUT_WRITTEN = "hdd_throughput_written";
    public static final String SSD_THROUGHPUT_READ = "ssd_throughput_read";
    public static final String SSD_THROUGHPUT_WRITTEN = "ssd_throughput_written";
    public static final String NET_THROUGHPUT_RECV = "net_throughput_recv";
    public static final String NET_THROUGHPUT_SENT = "net_throughput_sent";
    public static final String FCP_THROUGHPUT_RECV = "fcp_throughput_recv";
    public static final String FCP_THROUGHPUT_SENT = "fcp_throughput_sent";

    /**
     * Chains five node identity tags onto the record; a null nodeDetail returns the record
     * untouched, so callers can keep chaining either way. Only the health value goes through
     * valOrEmpty; the other four are passed as given.
     */
    public static OntapMeasurementRecord addNodeTags(OntapMeasurementRecord record, ZapiNodeDetail nodeDetail) {
        return nodeDetail != null ?
                record.addTag("node_name", nodeDetail.getName())
                        .addTag("node-model", nodeDetail.getNodeModel())
                        .addTag("node-serial-number", nodeDetail.getNodeSerialNum())
                        .addTag(NODE_VERSION, nodeDetail.getOntapVersion())
                        .addTag("is-node-healthy", valOrEmpty(nodeDetail.getHealthy()))
                : record;
    }

    /**
     * The three lookups are built once before the loop and joined to each node row by its name. A
     * node missing from a lookup passes a null aggregate count, a null processor list wrapped by
     * CollectionUtils.iterable, or a null WAFL pair on to getNodeUtilization.
     */
    public static DatalakePayload transformNodes(OntapIntegrationContext ctx) {
        DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), "system:node", ctx.ciTsMs);
        ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "system:node");
        Map<String, Integer>                 nodeToNonRootAggregateCounts  = getNodeNameToNonRootAggregateCount
                (ctx);
        Map<String, List<RowCompare>>        nodeToProcessorRowCompares    = getNodeToProcessorRowCompares(ctx);
        // there will be one WAFL object per node
        Map<String, RowCompare>              nodeToWaflRowCompare          = getNodeToWaflRowCompare(ctx);
        for(ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "system:node")) {
            RowCompare rowCompare = getRowCompare(currentRow, previousRows);
            // Without a previous row there are no deltas, so this node gets no record in this
            // cycle.
            if(rowCompare.hasNoCompare())
                continue;
            String nodeUuid = currentRow.getUuid();
            String nodeName = currentRow.getName();
            Integer nodeNonRootAggregateCount = nodeToNonRootAggregateCounts.get(nodeName);
            Iterable<RowCompare> processorRowCompareList = CollectionUtils.iterable(nodeToProcessorRowCompares.get(nodeName));
            RowCompare waflRowCompare = nodeToWaflRowCompare.get(nodeName);
            // Throughput and op fields use rate on the named counter, total_latency is weighted by
            // total_ops, and avg_processor_busy is a percent of cpu_elapsed_time. uptime alone is
            // parsed with Long.parseLong, which throws NumberFormatException for any non-integer
            // string and so ends the whole transform.
            OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
                    .addNodeTagsByUuid(ctx, nodeUuid)
                    .addField("avg_processor_busy", percent(rowCompare, "avg_processor_busy", "cpu_elapsed_time"))
                    .addField("uptime", Long.parseLong(rowCompare.getValue("uptime")))
                    .addField("cifs_ops", rate(rowCompare, "cifs_ops"))
                    .addField("nfs_ops", rate(rowCompare, "nfs_ops"))
                    .addField("fcp_ops", rate(rowCompare, "fcp_ops"))
                    .addField("iscsi_ops", rate(rowCompare, "iscsi_ops"))
                    .addField(DISK_THROUGHPUT_READ, rate(rowCompare, "disk_data_read"))
                    .addField(DISK_THROUGHPUT_WRITTEN, rate(rowCompare, "disk_data_written"))
                    .addField(HDD_THROUGHPUT_READ, rate(rowCompare, "hdd_data_read"))
                    .addField(HDD_THROUGHPUT_WRITTEN, rate(rowCompare, "hdd_data_written"))
                    .addField(SSD_THROUGHPUT_READ, rate(rowCompare, "ssd_data_read"))
                    .addField(SSD_THROUGHPUT_WRITTEN, rate(rowCompare, "ssd_data_written"))
                    .addField(NET_THROUGHPUT_RECV, rate(rowCompare, "net_data_recv"))
                    .addField(NET_THROUGHPUT_SENT, rate(rowCompare, "net_data_sent"))
                    .addField(FCP_THROUGHPUT_RECV, rate(rowCompare, "fcp_data_recv"))
                    .addField(FCP_THROUGHPUT_SENT, rate(rowCompare, "fcp_data_sent"))
                    .addField(TOTAL_IOPS, rate(rowCompare, "total_ops"))
                    .addField("total_latency", latency(rowCompare, "total_latency", "total_ops"))
                    .addField(TOTAL_THROUGHPUT, rate(rowCompare, "total_data"))
                    .addField(UTILIZATION, getNodeUtilization(ctx,
                            nodeName, rowCompare,
                            processorRowCompareList,
                            waflRowCompare,
                            nodeNonRootAggregateCount));
        }
        return payload;
    }

    /**
     * Returns the largest of processor busy, WAFL utilization and kahuna busy scaled so that 60
     * counts as 100. If processor busy or WAFL exceeds 100, the result is exactly 100 and kahuna
     * is not considered; otherwise Math.min clamps the maximum to 100. Example: processor 40, WAFL
     * 6.25 and kahuna 50 give 50/60*100 = 83.33, which is returned.
     */
    protected static Numeric getNodeUtilization(OntapIntegrationContext ctx,
                                         String nodeName,
                                         RowCompare nodeRowCompare,
                                         Iterable<RowCompare> processorRowCompares,
                                         RowCompare waflRowCompare,
                                         Integer nodeNonRootAggregateCount) {
        Numeric totalCpMSecs            = Numeric.ZERO;
        Numeric p2Flush                 = Numeric.ZERO;
        Numeric totalKahunaBusy = Numeric.ZERO;
        Numeric maxCpuElapsedTime = Numeric.ZERO;
        Numeric nodeUtilization = Numeric.ZERO;
        final float KAHUNA_NORMALIZATION_PERCENTAGE = 60;
        final Numeric MAX_THRESHOLD_LIMIT = Numeric.valueOf(100L);

        Long deltaPollTimeInSec = deltaSeconds(nodeRowCompare);
        Numeric processorBusyPercent = percent(nodeRowCompare, "avg_processor_busy", "cpu_elapsed_time");
        List<String> domainBusyLabels = ctx.currentMetrics.getCounterLabels("processor", "domain_busy");
        // Position of the kahuna sub-column within each processor's domain_busy array, read from
        // the current sample's counter labels.
        int kahunaIndex = domainBusyLabels.indexOf("kahuna");

        for(RowCompare processorRowCompare: processorRowCompares) {
            Numeric kahunaBusy = subColDelta(processorRowCompare, "domain_busy", kahunaIndex);
            Numeric processorElapsedTime = delta(processorRowCompare, "processor_elapsed_time");
            // Kahuna busy is summed over all of the node's processors, but below it is divided by
            // a single elapsed time, the largest one, not by their sum.
            totalKahunaBusy = totalKahunaBusy.add(kahunaBusy, true);
            // keep the largest elapsed time seen across the node's processors
            if(processorElapsedTime.isDefined() && processorElapsedTime.compareTo(maxCpuElapsedTime) > 0) {
                maxCpuElapsedTime = processorElapsedTime;
            }
        }
        // If either value is zero the result is 0 and no division happens. Example: kahuna deltas
        // 300 and 200 with a largest elapsed time of 1000 give 500/1000*100 = 50.
        Numeric totalKahunaBusyPercent = maxCpuElapsedTime.isZero() || totalKahunaBusy.isZero() ? Numeric.ZERO : totalKahunaBusy
                .divide(maxCpuElapsedTime)
                .multiply(100L);
        // With no WAFL pair for the node, both WAFL inputs stay zero, which forces waflUtilization
        // to zero below.
        if (waflRowCompare != null) {
            totalCpMSecs       = delta(waflRowCompare, "total_cp_msecs");
            List<String> cpPhaseTimeLabels = ctx.currentMetrics.getCounterLabels("wafl", "cp_phase_times");
            int cpPhaseTimes_P2_FLUSH = cpPhaseTimeLabels.indexOf("P2_FLUSH");
            p2Flush = subColDelta(waflRowCompare, "cp_phase_times", cpPhaseTimes_P2_FLUSH);
            // For 9.0+ systems, the values are averaged over the node's non-root aggregates.
            if (ctx.currentMetrics.atLeast("9.0")) {
                // The count map only ever holds values of at least one, so a node with no counted
                // aggregates arrives here as null and takes the warning branch, leaving both
                // values undivided.
                if(nodeNonRootAggregateCount != null) {
                    if (nodeNonRootAggregateCount != 0) {
                        p2Flush = p2Flush.divide(nodeNonRootAggregateCount.intValue());
                        totalCpMSecs = totalCpMSecs.divide(nodeNonRootAggregateCount.intValue());
                    } else {
                        LOG.info(String.format("Node %s does not have any non-root aggregates configured", nodeName));
                    }
                } else {
                    LOG.warn(String.format("Do not know non-root aggregates count on Node %s", nodeName));
                }
            }
        }
        final Numeric waflUtilization;
        // WAFL utilization is set to 0 when its time base is undefined or zero, the poll interval
        // is zero, or P2_FLUSH is undefined, so none of the divisions below can divide by zero.
        if(totalCpMSecs.isUndefined() || totalCpMSecs.isZero() || deltaPollTimeInSec == 0 || p2Flush.isUndefined()) {
            waflUtilization = Numeric.ZERO;
        } else {
            // Example: totalCpMSecs 4000 and p2Flush 1000 give 0.25; 4000*0.75/0.8 = 3750, over a
            // 60 s interval that is 62.5, then /1000*100 = 6.25.
            Numeric p2FlushPercent = p2Flush.divide(totalCpMSecs);
            waflUtilization = totalCpMSecs
                    .multiply(Numeric.ONE.subtract(p2FlushPercent))
                    .divide(Numeric.valueOf(0.8f))
                    .divide(deltaPollTimeInSec)
                    .divide(1000L)
                    .multiply(100L);
        }
        // utilization inputs above 100% are reported as the MAX threshold limit
        if (processorBusyPercent.compareTo(MAX_THRESHOLD_LIMIT) > 0
                || waflUtilization.compareTo(MAX_THRESHOLD_LIMIT) > 0) {
            LOG.warn(String.format("processorBusyPercent - %f or waflUtilization - %f cannot " +
                            "be greater than 100%% for node - %s",
                    processorBusyPercent.doubleValue(),
                    waflUtilization.doubleValue(), nodeName));
            nodeUtilization = MAX_THRESHOLD_LIMIT;
        }
       else {
            //Utilization is defined as the highest of the following:processorBusyPercent, waflUtilization, normalized kahunaBusyPercent
            float nodeUtilizationPercentage = Math.min(100, Math.max(
                    Math.max(processorBusyPercent.floatValue(),
                            waflUtilization.floatValue()),
                    totalKahunaBusyPercent.floatValue() / KAHUNA_NORMALIZATION_PERCENTAGE * 100.0f
            ));
            nodeUtilization = Numeric.valueOf(nodeUtilizationPercentage);
        }
        return nodeUtilization;
    }

    /**
     * Groups processor row pairs under the text before the first ':' of each processor UUID, which
     * must equal the node name used by transformNodes. A UUID with no ':' is used whole. Rows
     * without a previous match are left out, and list order follows the current sample.
     */
    protected static Map<String, List<RowCompare>> getNodeToProcessorRowCompares(OntapIntegrationContext ctx) {
        Map<String, List<RowCompare>> rowCompares = new HashMap<>();
        ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "processor");
        for(ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "processor")) {
            String nodeName = currentRow.getUuid().split(":")[0];
            RowCompare rowCompare = getRowCompare(currentRow, previousRows);
            if(rowCompare.hasNoCompare())
                continue;
            rowCompares.computeIfAbsent(nodeName, k-> new ArrayList<>()).add(rowCompare);
        }
        return rowCompares;
    }

    /**
     * Keeps one WAFL row pair per node, keyed the same way as the processor map; if two current
     * rows share a prefix, the later one replaces the earlier.
     */
    protected static Map<String, RowCompare> getNodeToWaflRowCompare(OntapIntegrationContext ctx) {
        Map<String, RowCompare> rowCompares = new HashMap<>();
        ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "wafl");
        for(ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "wafl")) {
            String nodeName = currentRow.getUuid().split(":")[0];
            RowCompare rowCompare = getRowCompare(currentRow, previousRows);
            if(rowCompare.hasNoCompare())
                continue;
            rowCompares.put(nodeName, rowCompare);
        }
        return rowCompares;
    }

    /**
     * Counts aggregates whose root flag is explicitly false, keyed by the aggregate's
     * getNodeNames() value unchanged. merge starts a node at 1 and adds 1 for each further
     * aggregate, so a node with only root or unflagged aggregates gets no entry.
     */
    protected static Map<String, Integer> getNodeNameToNonRootAggregateCount(OntapIntegrationContext ctx) {
        Map<String, Integer> counts = new HashMap<>();
        ZapiAggregates zapiAggregates = ctx.currentMetrics.getAggregates();
        for(ZapiAggregate aggregate: zapiAggregates) {
            // the root flag may be missing, so aggregates without it are not counted
            if((aggregate.getRootAggregate() != null) && (!aggregate.getRootAggregate())) {
                counts.merge(aggregate.getNodeNames(), 1, Integer::sum);
            }
        }
        return counts;
    }


}
