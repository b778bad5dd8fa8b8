/*
 * Builds the "offbox_vscan_server" payload: one record per scanner row that can be compared with
 * the previous collection. Node tags come from the row's node UUID, and SVM tags from the leading
 * part of the instance name. Resource percentages are copied as current values, while scan latency
 * and dispatch rate are derived against the previous sample.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;

import org.apache.commons.lang3.StringUtils;

public class OffboxVscanServerTransformer extends OntapPerfTransformerBase {

    /**
     * Tag key holding the full, unsplit instance name.
     */
    public static final String VSERVER_IP_NODE = "vserver_ip_node";

    public static DatalakePayload transformOffboxVscanServers(OntapIntegrationContext ctx) {
        DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), "offbox_vscan_server", ctx.ciTsMs);

        // Initialize source instances
        ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "offbox_vscan_server");
        // Previous rows are fetched once above and matched per row by getRowCompare.
        for (ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "offbox_vscan_server")) {
            // Initialize row comparator
            OntapPerfTransformerBase.RowCompare rowCompare = getRowCompare(currentRow, previousRows);
            // Skip if we don't have any compares to calculate
            if (rowCompare.hasNoCompare()) { continue; }

            // Initialize basic data
            String name = currentRow.getName();

            // The instance name starts with the vserver name, separated by ':'
            String vServerName = StringUtils.split(name, ':')[0];
            // StringUtils.split drops empty tokens, so for a name such as "abc:xyz" the SVM name
            // is "abc". A name with a leading ':' would yield the next token instead. The three
            // pct fields use getNumericValue, the current reading with no rate applied.
            // scan_latency is measured against its own "scan_latency_base" counter.
            OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
                    .addNodeTagsByUuid(ctx, rowCompare.getValue("node_uuid"))
                    .addSvmTagsByName(ctx, vServerName)

                    .addTag(VSERVER_IP_NODE, name)

                    .addField("scanner_stats_pct_cpu_used", rowCompare.getNumericValue("scanner_stats_pct_cpu_used"))
                    .addField("scanner_stats_pct_mem_used", rowCompare.getNumericValue("scanner_stats_pct_mem_used"))
                    .addField("scanner_stats_pct_network_used", rowCompare.getNumericValue("scanner_stats_pct_network_used"))

                    .addField("scan_latency", latency(rowCompare, "scan_latency", "scan_latency_base"))

                    .addField("scan_request_dispatched_rate", rate(rowCompare, "scan_request_dispatched_rate"))
            ;
        }

        // One record per compared row; skipped rows add nothing.
        return payload;
    }
}
