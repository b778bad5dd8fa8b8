/*
 * Produces one measurement record for each wafl_hya_sizer instance that has a previous-sample
 * match. Each record gets node tags found through node_uuid and an aggr_name tag. The records
 * carry tags only, and no counters become fields.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;

public class WaflHyaSizerTransformer extends OntapPerfTransformerBase {

	public static DatalakePayload transformWaflHyaSizers(OntapIntegrationContext ctx ) {
		DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), "wafl_hya_sizer", ctx.ciTsMs);
		
		ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "wafl_hya_sizer");
		
		for(ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "wafl_hya_sizer")) {
			RowCompare rowCompare = getRowCompare(currentRow, previousRows);

			// Instances with nothing to compare against produce no record.
			if(rowCompare.hasNoCompare()) continue;			
			
			OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
					.addNodeTagsByUuid(ctx, rowCompare.getValue("node_uuid"))
					.addTag("aggr_name", rowCompare.getValue("aggr_name"))
					;
		}
		
		return payload;
	}
}
