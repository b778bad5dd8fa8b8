/*
 * Emits one tag-only measurement record for each wafl_comp_aggr_vol_bin instance that has a
 * previous-sample match. The payload is stamped with the context's category and ciTsMs. Node and
 * SVM tags are resolved from node_uuid and vserver_uuid, and the instance name goes under
 * WAFL_COMP_AGGR_VOL_BIN_NAME. No counter fields are computed.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;

public class WaflCompAggrVolBintTransformer extends OntapPerfTransformerBase {
	
	public static final String WAFL_COMP_AGGR_VOL_BIN_NAME = "WAFL_COMP_AGGR_VOL_BIN_NAME";
	
	public static DatalakePayload transformWaflCompAggrVolBin(OntapIntegrationContext ctx ) {
		DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), "wafl_comp_aggr_vol_bin", ctx.ciTsMs);

		
		// The previous sample's rows are the lookup side of each comparison made in the loop.
		ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "wafl_comp_aggr_vol_bin");
		

		for(ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "wafl_comp_aggr_vol_bin")) {
			RowCompare rowCompare = getRowCompare(currentRow, previousRows);

			// Instances with nothing to compare against are skipped before any record is created.
			if(rowCompare.hasNoCompare()) continue;			
			String name = currentRow.getName();
			
			// The chained result is not stored; only the calls made on the builder take effect.
			OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
					.addNodeTagsByUuid(ctx, rowCompare.getValue("node_uuid"))
					.addSvmTagsByUuid(ctx, rowCompare.getValue("vserver_uuid"))
					.addTag(WAFL_COMP_AGGR_VOL_BIN_NAME, name);
	

		}
		
		return payload;
	}
	
}
