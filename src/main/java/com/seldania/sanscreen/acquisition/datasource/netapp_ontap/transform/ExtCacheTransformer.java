/*
 * Turns the ext_cache_obj counter rows of the current collection into a Datalake payload, one
 * measurement record per row that has a matching row in the previous collection. Almost every
 * counter becomes a rate between the two samples through the base class helpers. hit_percent is
 * computed by percent against accesses, and usage is reported as the current integer value instead
 * of a rate.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

public class ExtCacheTransformer extends OntapPerfTransformerBase {

	public ExtCacheTransformer() {
	}

	public static DatalakePayload transformExtCaches(OntapIntegrationContext ctx) {
		DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), "ext_cache_obj", ctx.ciTsMs);
		ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "ext_cache_obj");

		for(ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "ext_cache_obj")) {
			RowCompare rowCompare = getRowCompare(currentRow, previousRows);
			// Without a comparable previous row no record is written for this cache.
			if(rowCompare.hasNoCompare()){
				continue;
			}

			// The row's instance name is used as the node name for the node tags, so each row is
			// expected to describe one node's cache.
			OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
			.addNodeTagsByName(ctx,currentRow.getName())
			.addField("accesses",rate(rowCompare,"accesses"))
			.addField("inserts",rate(rowCompare,"inserts"))
			.addField("evicts",rate(rowCompare,"evicts"))
			.addField("invalidates",rate(rowCompare, "invalidates"))
			.addField("disk_reads_replaced",rate(rowCompare,"disk_reads_replaced"))
			.addField("hit_percent",percent(rowCompare,"hit_percent","accesses"))
			.addField("usage",ParseUtils.parseInteger(rowCompare.getValue("usage")))
			.addField("hit",rate(rowCompare,"hit"))
			.addField("hit_normal_lev0",rate(rowCompare,"hit_normal_lev0"))
			.addField("hit_metadata_file",rate(rowCompare,"hit_metadata_file"))
			.addField("hit_directory",rate(rowCompare,"hit_directory"))
			.addField("hit_indirect",rate(rowCompare,"hit_indirect"))
			.addField("miss",rate(rowCompare,"miss"))
			.addField("miss_normal_lev0",rate(rowCompare,"miss_normal_lev0"))
			.addField("miss_metadata_file",rate(rowCompare,"miss_metadata_file"))
			.addField("miss_directory",rate(rowCompare,"miss_directory"))
			.addField("miss_indirect",rate(rowCompare,"miss_indirect"));
		}

		return payload;
	}
}
