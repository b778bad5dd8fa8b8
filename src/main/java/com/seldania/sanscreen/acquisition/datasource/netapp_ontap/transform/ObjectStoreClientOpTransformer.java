/*
 * Builds the "object_store_client_op" payload: one record per node row that can be compared with
 * the previous collection. Each record gets plain throughput rates and two groups of fields that
 * come from array counters. The layout of each array counter is read once from the current
 * collection's raw counter labels, as two comma-separated label lists. Every pair of labels then
 * names one cell of the array, and cells are walked in the same order for every row.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ObjectStoreClientOpTransformer extends OntapPerfTransformerBase {

    public static DatalakePayload transformObjectStoreClientOps(OntapIntegrationContext ctx) {
        DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), "object_store_client_op", ctx.ciTsMs);

        // Initialize source instances
        ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "object_store_client_op");

        // The labels describe how the "average_latency" array is laid out, and are shared by every
        // row below.
        List<String> avgLatencyLabels = ctx.currentMetrics.getRawCounterLabels("object_store_client_op", "average_latency");
        List<String> latencyTypeLabels = null;
        List<String> latencyOpLabels = null;

        final int avgLatencyLen = avgLatencyLabels.size();
        // Only a two-entry label list is understood: the first entry holds the type labels and the
        // second the operation labels. Any other size leaves both lists empty, so no latency
        // sub-fields are written.
        if (avgLatencyLen == 2) {
            latencyTypeLabels = Arrays.asList(StringUtils.split(avgLatencyLabels.get(0), ','));
            latencyOpLabels = Arrays.asList(StringUtils.split(avgLatencyLabels.get(1), ','));
        } else {
            latencyTypeLabels = new ArrayList<>();
            latencyOpLabels = new ArrayList<>();
        }

        // Same two-part layout for the "stats" array: first entry status labels, second operation
        // labels.
        List<String> statsLabels = ctx.currentMetrics.getRawCounterLabels("object_store_client_op", "stats");
        List<String> statusLabels = null;
        List<String> statsOpLabels = null;

        final int labelsLen = statsLabels.size();
        if (labelsLen == 2) {
            statusLabels = Arrays.asList(StringUtils.split(statsLabels.get(0), ','));
            statsOpLabels = Arrays.asList(StringUtils.split(statsLabels.get(1), ','));
        } else {
            statusLabels = new ArrayList<>();
            statsOpLabels = new ArrayList<>();
        }

        for (ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "object_store_client_op")) {
            // Initialize row comparator
            OntapPerfTransformerBase.RowCompare rowCompare = getRowCompare(currentRow, previousRows);
            // Skip if we don't have any compares to calculate
            if (rowCompare.hasNoCompare()) { continue; }

            // Initialize basic data
            String nodeName = rowCompare.getValue("node_name");

            OntapMeasurementRecord objectStoreClientOpRecord = OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
                    .addNodeTagsByName(ctx, nodeName)

                    .addField("get_throughput_bytes", rate(rowCompare, "get_throughput_bytes"))
                    .addField("put_throughput_bytes", rate(rowCompare, "put_throughput_bytes"))
                    .addField("throughput_ops", rate(rowCompare, "throughput_ops"));

            // Cells are numbered with the operation as the outer loop and the type as the inner
            // loop. With operations A, B and types x, y, the indices are 0 for A.x, 1 for A.y, 2
            // for B.x and 3 for B.y.
            int valueIdx = 0;
            for (String latencyOpLabel : latencyOpLabels) {
                for (String latencyTypeLabel : latencyTypeLabels) {
                    try {
                        String opsCompoundLabel = String.format("%s.%s", latencyOpLabel, latencyTypeLabel);
                        // Each latency cell is measured against the "ops" counter at the same
                        // index.
                        objectStoreClientOpRecord.addField(opsCompoundLabel, subColLatency(rowCompare, "average_latency", "ops", valueIdx));
                    } finally {
                        // Advances once per label pair, keeping the index in step with the
                        // flattened cell order.
                        ++valueIdx;
                    }
                }
            }

            // Reset so the stats array is indexed from its own first cell, independent of the
            // latency array.
            valueIdx = 0;
            for (String opLabel : statsOpLabels) {
                for (String statusLabel : statusLabels) {
                    try {
                        String compoundLabel = String.format("%s.%s", opLabel, statusLabel);
                        // Stats cells become rates named "operation.status".
                        objectStoreClientOpRecord.addField(compoundLabel, subColRate(rowCompare, "stats", valueIdx));
                    } finally {
                        ++valueIdx;
                    }
                }
            }
        }

        // Rows without a comparison add nothing, so the payload may hold no records.
        return payload;
    }
}
