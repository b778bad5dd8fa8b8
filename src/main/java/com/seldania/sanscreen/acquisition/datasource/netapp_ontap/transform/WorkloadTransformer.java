/*
 * Builds one record for each workload instance that has a previous-sample match, tagged with node,
 * policy group, workload name and the data object it covers. Op and data counters become rates,
 * read, write and total latency are weighted by the matching op counter, and sequential shares are
 * percentages of their _base counters. read_io_type is comma-separated text, and each element's
 * change becomes a percent of the read_io_type_base change, stored under its label.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;

import java.util.List;

public class WorkloadTransformer extends OntapPerfTransformerBase {
	/**
	 * These constants are shared tag and field names. TOTAL_IOPS, TOTAL_THROUGHPUT and
	 * TOTAL_LATENCY are filled from the ops, total_data and latency counters.
	 */
	public static final String WORKLOAD_NAME = "workload_name";
	public static final String TOTAL_IOPS = "total_iops";
	public static final String TOTAL_LATENCY = "total_latency";
	public static final String TOTAL_THROUGHPUT = "total_throughput";
	public static final String READ_THROUGHPUT = "read_throughput";
	public static final String WRITE_THROUGHPUT = "write_throughput";

	public static DatalakePayload transformWorkloads(OntapIntegrationContext ctx) {
		DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), "workload", ctx.ciTsMs);

		// The return value of getWorkloadToSvm is discarded here.
		ctx.getWorkloadToSvm();		
		
		// Labels are fetched once per call, and their order decides which CSV position each field
		// name reads.
		List<String> readIoTypeLabels = ctx.currentMetrics.getCounterLabels("workload", "read_io_type");
		
		ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "workload");
		
		for(ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "workload")) {
			RowCompare rowCompare = getRowCompare(currentRow, previousRows);

			if(rowCompare.hasNoCompare()) continue;			
			
			String workloadName = currentRow.getName();
			
			
			OntapMeasurementRecord workloadRecord = OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
				.addNodeTagsByName(ctx, rowCompare.getValue("node_name"))
				.addTag("policy_group_name",  rowCompare.getValueOrEmpty("policy_group_name"))
				.addTag(WORKLOAD_NAME,  workloadName)
				.addTag("data_object_type",  rowCompare.getValue("data_object_type"))
				.addTag("data_object_name",  rowCompare.getValue("data_object_name"))
				.addField("read_ops",  rate(rowCompare, "read_ops"))					
				.addField("write_ops",  rate(rowCompare, "write_ops"))
				.addField(TOTAL_IOPS, rate(rowCompare, "ops"))
				.addField(READ_THROUGHPUT,  rate(rowCompare, "read_data"))		
				.addField(WRITE_THROUGHPUT,  rate(rowCompare, "write_data"))
				.addField(TOTAL_THROUGHPUT,  rate(rowCompare, "total_data"))
				.addField("read_latency",  latency(rowCompare, "read_latency", "read_ops"))
				.addField("write_latency",  latency(rowCompare, "write_latency", "write_ops"))					
				.addField(TOTAL_LATENCY,  latency(rowCompare, "latency", "ops"))	
				.addField("sequential_reads",  percent(rowCompare, "sequential_reads" , "sequential_reads_base"))
				.addField("sequential_writes",  percent(rowCompare, "sequential_writes" , "sequential_writes_base"))
			;			

			// spread out read_io_types over the readIoTypeLabels
			int idx=0;
			// Both CSV strings are read once per row rather than once per label. The OrEmpty
			// getters return empty text when the counter is absent.
			String currentValsCsv = rowCompare.getValueOrEmpty("read_io_type");
			String previousValsCsv = rowCompare.getPreviousValueOrEmpty("read_io_type");
			// A single base delta is the denominator for every read_io_type element. For example,
			// an element that rose by 40 against a base rise of 200 is stored as 20 percent.
			Numeric deltaReadIoBase = delta(rowCompare, "read_io_type_base");
			for(String readIoType : readIoTypeLabels) {
				try {
					Numeric currentVal = Numeric.valueOf(csvAt(currentValsCsv, idx));
					Numeric previousVal = Numeric.valueOf(csvAt(previousValsCsv, idx));
					Numeric deltaVal = delta(currentVal, previousVal);
					// The percent is computed from the change between samples, not from the raw
					// cumulative values.
					Numeric utilPercent = percent(deltaVal, deltaReadIoBase);
					workloadRecord.addField(readIoType, utilPercent);

				}
				finally {
					// Incrementing in finally ties idx to the label position. An exception from
					// the try still propagates out of the loop.
					idx++;
				}
			}
			
		}
		
		return payload;
	}

	
}
