/*
 * Builds the "copy_manager" payload: one record per comparable row, tagged by SVM UUID. The four
 * copy counts go through gauge, as current levels, while KB_copied goes through rate across the
 * two samples.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;

public class CopyManagerTransformer extends OntapPerfTransformerBase {
	
	public static DatalakePayload transformCopyManagers(OntapIntegrationContext ctx) {
		DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), "copy_manager", ctx.ciTsMs);

		ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "copy_manager");

		for (ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "copy_manager")) {
			RowCompare rowCompare = getRowCompare(currentRow, previousRows);
			// Rows without a previous counterpart are skipped, so a first sample yields an empty
			// payload.
			if (rowCompare.hasNoCompare()) {
				continue;
			}
			
			OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
				.addSvmTagsByUuid(ctx, currentRow.getUuid())
				
				.addField("bce_copy_count_curr", gauge(rowCompare, "bce_copy_count_curr"))
				.addField("ocs_copy_count_curr", gauge(rowCompare, "ocs_copy_count_curr"))
				.addField("sce_copy_count_curr", gauge(rowCompare, "sce_copy_count_curr"))
				.addField("spince_copy_count_curr", gauge(rowCompare, "spince_copy_count_curr"))
				.addField("KB_copied", rate(rowCompare, "KB_copied"))
				;
		}
		
		return payload;
	}
}
