/*
 * Builds one record for each wafl instance, tagged through node_name, holding the total_cp_msecs
 * rate and avg_wafl_msg_latency weighted by wafl_msg_total. cp_phase_times is an array counter
 * held as comma-separated text. Each element's change between samples is expressed as a percent of
 * the change in total_cp_msecs. That percent is stored under the matching cp_phase_times label.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;

import java.util.List;

public class WaflTransformer extends OntapPerfTransformerBase {
	
	public static DatalakePayload transformWafls(OntapIntegrationContext ctx) {
		DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), "wafl", ctx.ciTsMs);
		
		ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "wafl");
		
		List<String> cpLabels = ctx.currentMetrics.getCounterLabels("wafl", "cp_count");
		
		List<String> cpPhaseTimeLabels = ctx.currentMetrics.getCounterLabels("wafl", "cp_phase_times");
		List<String> cpTerminationsLabels = ctx.currentMetrics.getCounterLabels("wafl", "cp_phase_times");
		
		
		for(ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "wafl")) {
			RowCompare rowCompare = getRowCompare(currentRow, previousRows);

			// Instances with nothing to compare against are skipped, so no phase percentages are
			// computed for them.
			if(rowCompare.hasNoCompare()) continue;			
			
			String uuid = currentRow.getKey1();
			String nodeName = currentRow.getName();

			OntapMeasurementRecord waflRecord = OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
					.addNodeTagsByName(ctx, rowCompare.getValue("node_name"))
					.addField("total_cp_msecs", rate(rowCompare, "total_cp_msecs"))
					.addField("avg_wafl_msg_latency", latency(rowCompare, "avg_wafl_msg_latency", "wafl_msg_total"))

					;
			// The total delta is computed once per row and reused as the denominator for every
			// phase. For example, a phase that grew by 30 while total_cp_msecs grew by 120 is
			// stored as 25 percent.
			Numeric deltaTotalCpMsecs = delta(rowCompare, "total_cp_msecs");
			// spread out cp_phase_times over the cpPhaseTimeLabels, as a percent of the total cp time
			int idx=0;
			for(String cpPhaseTimeLabel : cpPhaseTimeLabels) {
				try {
					// csvAt picks element idx from the comma-separated value, so the label order
					// must match the value order in both the current and the previous strings.
					Numeric currentVal = Numeric.valueOf(csvAt(rowCompare.currentRowCells.get("cp_phase_times").getValue(), idx));
					Numeric previousVal = Numeric.valueOf(csvAt(rowCompare.previousRowCells.get("cp_phase_times").getValue(), idx));
					Numeric deltaVal = delta(currentVal, previousVal);
					Numeric cpPhaseTimePercent = percent(deltaVal, deltaTotalCpMsecs);
					waflRecord.addField(cpPhaseTimeLabel, cpPhaseTimePercent);
				}
				finally {
					// Incrementing in finally keeps idx in step with the label being processed. An
					// exception thrown in the try is not caught and still leaves the loop.
					idx++;   
				}
			}
		}
		
		return payload;
	}
}
