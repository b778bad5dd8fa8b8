/*
 * Emits one record for each workload_detail instance that has a previous-sample match, tagged with
 * node (via node_name), policy group and workload name. The fields are the visits rate plus
 * service_time and wait_time, each weighted by visits to give a per-visit figure.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;

public class WorkloadDetailTransformer extends OntapPerfTransformerBase {
	public static final String WORKLOAD_DETAIL_NAME = "workload_detail_name";
	
	public static DatalakePayload transformWorkloadDetails(OntapIntegrationContext ctx) {
		DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), "workload_detail", ctx.ciTsMs);

		// The return value of getWorkloadToSvm is discarded here.
		ctx.getWorkloadToSvm();		
		
		ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "workload_detail");
		
		for(ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "workload_detail")) {
			RowCompare rowCompare = getRowCompare(currentRow, previousRows);

			// Instances with nothing to compare against are skipped.
			if(rowCompare.hasNoCompare()) continue;			
			
			String workloadName = currentRow.getName();
			
			
			OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
				.addNodeTagsByName(ctx, rowCompare.getValue("node_name"))
				.addTag("policy_group_name",  rowCompare.getValueOrEmpty("policy_group_name"))
				.addTag(WORKLOAD_DETAIL_NAME,  workloadName)
				.addField("visits",  rate(rowCompare, "visits").toDouble())					
				.addField("service_time",  latency(rowCompare, "service_time", "visits"))
				.addField("wait_time",  latency(rowCompare, "wait_time", "visits"))
			;	
				
		}
		
		return payload;
	}

	
}
