/*
 * Turns each wafl_hya_per_aggr instance that has a previous-sample match into one record, tagged
 * by node (looked up by node_name) and by aggregate name. The fields fall into four kinds: ssd_*
 * capacity values read as gauges, rates for replaced reads, replaced write blocks and cache
 * inserts, two percentages taken against their total counters, and hit and miss latency averages
 * divided by their count counters.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;

public class WaflHyaPerAggrTransformer extends OntapPerfTransformerBase {

	public static DatalakePayload transformWaflHyaPerAggrs(OntapIntegrationContext ctx ) {
		DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), "wafl_hya_per_aggr", ctx.ciTsMs);
		
		ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "wafl_hya_per_aggr");
		
		for(ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "wafl_hya_per_aggr")) {
			RowCompare rowCompare = getRowCompare(currentRow, previousRows);

			if(rowCompare.hasNoCompare()) continue;			
			
			// The instance name is used as the aggregate name.
			String aggrName = currentRow.getName();
			
			OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
					.addNodeTagsByName(ctx, rowCompare.getValue("node_name"))
					.addTag("aggr_name", aggrName)
					.addField("ssd_total", gauge(rowCompare, "ssd_total"))
					.addField("ssd_total_used", gauge(rowCompare, "ssd_total_used"))
					.addField("ssd_available", gauge(rowCompare, "ssd_available"))
					.addField("ssd_read_cached", gauge(rowCompare, "ssd_read_cached"))
					.addField("ssd_write_cached", gauge(rowCompare, "ssd_write_cached"))
					.addField("read_ops_replaced", rate(rowCompare, "read_ops_replaced"))
					.addField("read_ops_replaced_percent", percent(rowCompare, "read_ops_replaced_percent", "read_ops_total"))
					.addField("write_blks_replaced",  rate(rowCompare, "write_blks_replaced") )
					.addField("write_blks_replaced_percent", percent(rowCompare, "write_blks_replaced_percent", "est_write_blks_total"))
					.addField("hya_read_hit_latency_average", ratio(rowCompare, "hya_read_hit_latency_average", "hya_read_hit_latency_count"))
					.addField("hya_read_miss_latency_average", ratio(rowCompare, "hya_read_miss_latency_average", "hya_read_miss_latency_count"))
					.addField("read_cache_ins_rate", rate(rowCompare, "read_cache_ins_rate"))
					;
		}
		
		return payload;
	}
}
