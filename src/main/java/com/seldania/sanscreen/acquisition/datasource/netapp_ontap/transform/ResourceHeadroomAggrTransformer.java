/*
 * Builds a datalake payload of aggregate headroom measurements from the current and previous
 * resource_headroom_aggr metric rows. Each current row is paired with its previous counterpart
 * through getRowCompare. Each pair becomes one measurement record, tagged with its node and
 * aggregate name, whose fields come from the base class helpers rate, latency, percent and ratio.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;

public class ResourceHeadroomAggrTransformer extends OntapPerfTransformerBase {

    /**
     * Tag key under which each record carries its aggregate instance name.
     */
    public static final String RESOURCE_HEADROOM_AGGR_NAME = "resource_headroom_aggr_name";

    /**
     * One record per aggregate headroom row. Rows without a previous sample are skipped.
     */
    public static DatalakePayload transformResourceHeadroomAggrs(OntapIntegrationContext ctx) {

        var facts = new DatalakePayload(ctx.configuration.getCategory(), "resource_headroom_aggr", ctx.ciTsMs);
        // Read once before the loop, so every current row is matched against the same previous
        // set.
        var previousPerfInstances = getRowsOrEmpty(ctx.previousMetrics, "resource_headroom_aggr");

        for (var currentRecord : getRowsOrEmpty(ctx.currentMetrics, "resource_headroom_aggr")) {

            var rowCompare = getRowCompare(currentRecord, previousPerfInstances);

            if (rowCompare.hasNoCompare()) {
                continue;
            }

            // The row name is the aggregate tag value, which tells apart records from the same
            // node.
            var aggrInstanceName = currentRecord.getName();
            // Node tags are looked up by the node_uuid value of the compared row, and each
            // optimal_point field is paired with optimal_point_samples.
            OntapMeasurementRecord.newMeasurementRecord(ctx, facts)
                .addNodeTagsByUuid(ctx, rowCompare.getValue("node_uuid"))
                .addTag(RESOURCE_HEADROOM_AGGR_NAME, aggrInstanceName)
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
