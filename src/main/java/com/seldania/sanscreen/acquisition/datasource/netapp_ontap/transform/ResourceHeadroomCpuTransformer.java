/*
 * Builds "resource_headroom_cpu" records from the counter rows of the current collection, tagged
 * by node name. A row is skipped when getRowCompare finds no previous row to compare it with, so
 * every field comes from a current and previous pair.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;

public class ResourceHeadroomCpuTransformer extends OntapPerfTransformerBase {


    public static DatalakePayload transformResourceHeadroomCpus(OntapIntegrationContext ctx) {

        var facts = new DatalakePayload(ctx.configuration.getCategory(), "resource_headroom_cpu", ctx.ciTsMs);
        var previousPerfInstances = getRowsOrEmpty(ctx.previousMetrics, "resource_headroom_cpu");

        for (var currentRecord : getRowsOrEmpty(ctx.currentMetrics, "resource_headroom_cpu")) {

            var rowCompare = getRowCompare(currentRecord, previousPerfInstances);

            if (rowCompare.hasNoCompare()) {
                continue;
            }

            // current_latency is divided by current_ops, utilization is taken against
            // current_utilization_total, and each optimal_point value is divided by
            // optimal_point_samples.
            OntapMeasurementRecord.newMeasurementRecord(ctx, facts)
                .addNodeTagsByName(ctx, rowCompare.getValue("node_name"))
                .addField("current_ops", rate(rowCompare, "current_ops"))
                .addField("current_latency", latency(rowCompare, "current_latency", "current_ops"))
                .addField("current_utilization", percent(rowCompare, "current_utilization", "current_utilization_total"))
                .addField("optimal_point_latency", ratio(rowCompare, "optimal_point_latency", "optimal_point_samples"))
                .addField("optimal_point_ops", ratio(rowCompare, "optimal_point_ops", "optimal_point_samples"))
                .addField("optimal_point_utilization", ratio(rowCompare, "optimal_point_utilization", "optimal_point_samples"))
                .addField("optimal_point_confidence_factor", ratio(rowCompare, "optimal_point_confidence_factor", "optimal_point_samples"));
        }

        return facts;
    }
}
