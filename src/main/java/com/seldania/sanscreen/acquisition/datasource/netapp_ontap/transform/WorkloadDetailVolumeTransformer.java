/*
 * Converts each workload_detail_volume instance that has a previous-sample match into one record,
 * tagged by node (resolved from node_uuid) and by resource_name. The fields are the visits rate
 * and the service_time and wait_time latencies, both weighted by visits. For example, 200 units of
 * service time over 50 visits reads as 4 per visit.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;

public class WorkloadDetailVolumeTransformer extends OntapPerfTransformerBase {
	
	public static DatalakePayload transformWorkloadDetailVolumes(OntapIntegrationContext ctx) {
		DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), "workload_detail_volume", ctx.ciTsMs);

		ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "workload_detail_volume");
		
		for(ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "workload_detail_volume")) {
			RowCompare rowCompare = getRowCompare(currentRow, previousRows);

			// Instances with nothing to compare against produce no record.
			if(rowCompare.hasNoCompare()) continue;			
			
			String uuid = currentRow.getKey1();
			String volumeName = currentRow.getName();
			
			
			OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
				.addNodeTagsByUuid(ctx, rowCompare.getValue("node_uuid"))
				.addTag("resource_name",  rowCompare.getValue("resource_name"))				
				.addField("visits",  rate(rowCompare, "visits"))					
				.addField("service_time",  latency(rowCompare, "service_time", "visits"))
				.addField("wait_time",  latency(rowCompare, "wait_time", "visits"))
			;			
		}
		
		return payload;
	}
}
