/*
 * Builds one datalake payload for the wafl_comp_aggr_vol_bin counter object by pairing each
 * current-sample row with its previous-sample row and skipping rows that have no comparison. Each
 * record is tagged with node and SVM attributes, which are resolved from the row's UUIDs, and with
 * the instance name. It then gets three fields for each cloud_bin_operation label: an operation
 * delta, a size delta, and a latency weighted by the cloud_bin_operation column.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;

import java.util.List;

public class WaflCompAggrVolBinTransformer extends OntapPerfTransformerBase {
	
	public static final String WAFL_COMP_AGGR_VOL_BIN_NAME = "WAFL_COMP_AGGR_VOL_BIN_NAME";
	
	public static DatalakePayload transformWaflCompAggrVolBin(OntapIntegrationContext ctx ) {
		DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), "wafl_comp_aggr_vol_bin", ctx.ciTsMs);

		
		ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "wafl_comp_aggr_vol_bin");
		
		// Labels are read once from the current sample's counter metadata. Position i in this list
		// names the i-th element of each row's array counters.
		List<String> opBinLabels = ctx.currentMetrics.getCounterLabels("wafl_comp_aggr_vol_bin", "cloud_bin_operation");

		for(ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "wafl_comp_aggr_vol_bin")) {
			RowCompare rowCompare = getRowCompare(currentRow, previousRows);

			// Rows for which getRowCompare found nothing to compare against are skipped and
			// produce no record.
			if(rowCompare.hasNoCompare()) continue;			
			String name = currentRow.getName();
			
			OntapMeasurementRecord volRecord = OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
					.addNodeTagsByUuid(ctx, rowCompare.getValue("node_uuid"))
					.addSvmTagsByUuid(ctx, rowCompare.getValue("vserver_uuid"))
					.addTag(WAFL_COMP_AGGR_VOL_BIN_NAME, name);
	

			for(int i = 0; i < opBinLabels.size(); i++) {
				// A label such as "GET" becomes the suffix "_get", so its fields are
				// cloud_bin_operation_get, cloud_bin_op_size_get and
				// cloud_bin_op_latency_average_get.
				String opBinLabel = "_" + opBinLabels.get(i).toLowerCase();
				// The same index i is passed to all three helpers, so all three fields come from
				// the same array element.
				volRecord.addField("cloud_bin_operation"+opBinLabel, subColDelta(rowCompare, "cloud_bin_operation", i) )
				.addField("cloud_bin_op_size"+opBinLabel, subColDelta(rowCompare, "cloud_bin_op_size", i) )
				.addField("cloud_bin_op_latency_average"+opBinLabel,  subColLatency(rowCompare, "cloud_bin_op_latency_average", "cloud_bin_operation", i) );
			}
		}
		
		return payload;
	}
	
}
