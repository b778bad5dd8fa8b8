/*
 * Sums per-SVM IOPS, throughput and latency across protocol categories into one
 * "storage_virtual_machine" payload. Each of the three multimaps names, per performance category,
 * the counters whose rates make up one metric. calculateVserverMetrics walks one map, and
 * updateVserverStats rates the counters of every comparable row and adds each row's sum into a
 * shared nested map keyed by SVM name, then by metric name. updateFinalPayload turns that map into
 * one record per SVM, passing the summed latency together with the summed ops to latency.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class VserverTransformer extends OntapPerfTransformerBase {

	public static final String TOTAL_IOPS = "total_iops";
	public static final String TOTAL_THROUGHPUT = "total_throughput";
	public static final String TOTAL_LATENCY = "total_latency";


	/**
	 * Lists the counters added into total_iops for each category. A category with several
	 * counters, such as the three iSCSI op counters, contributes their sum, and CIFS contributes
	 * its latency base counter as its op count.
	 */
	private static final Multimap<String, String> categoryCounterOpsMap = ImmutableMultimap.<String, String>builder()
			.putAll("cifs:vserver", "cifs_latency_base")
			.putAll("nfsv3", "nfsv3_ops")
			.putAll("nfsv4", "nfsv4_ops")
			.putAll("nfsv4_1", "nfsv4_1_ops")
			.putAll("iscsi_lif:vserver", "iscsi_read_ops", "iscsi_write_ops", "iscsi_other_ops")
			.putAll("fcp_lif:vserver", "total_ops")
			.putAll("nvmf_fc_lif", "total_ops")
			.build();

	/**
	 * Where read and write counters are listed separately, both rates are added, so
	 * total_throughput covers both directions.
	 */
	private static final Multimap<String, String> categoryCounterThroughputMap = ImmutableMultimap.<String, String>builder()
			.putAll("cifs:vserver", "read_data", "write_data")
			.putAll("nfsv3", "nfsv3_throughput")
			.putAll("nfsv4", "nfs4_throughput")
			.putAll("nfsv4_1", "nfs41_throughput")
			.putAll("iscsi_lif:vserver", "read_data", "write_data")
			.putAll("fcp_lif:vserver", "read_data", "write_data")
			.putAll("nvmf_fc_lif", "read_data", "write_data")
			.build();

	/**
	 * The rates of these counters are summed across every category an SVM appears in. The sum is
	 * combined with total_iops only later, through latency in updateFinalPayload.
	 */
	private static final Multimap<String, String> categoryCounterLatencyMap = ImmutableMultimap.<String, String>builder()
			.putAll("cifs:vserver", "cifs_latency")
			.putAll("nfsv3", "read_avg_latency", "write_avg_latency")
			.putAll("nfsv4", "read_avg_latency", "write_avg_latency")
			.putAll("nfsv4_1", "read_avg_latency", "write_avg_latency")
			.putAll("iscsi_lif:vserver", "avg_latency")
			.putAll("fcp_lif:vserver", "avg_latency")
			.putAll("nvmf_fc_lif","avg_latency")
			.build();

	/**
	 * All three passes fill the same map, keyed by the SVM name. An SVM missing from every
	 * category of a pass has no entry for that metric.
	 */
	public static DatalakePayload transformTotalVServers(OntapIntegrationContext ctx) {
		Map<String, Map<String, Numeric>> vserverOpsMap = Maps.newHashMap();

		calculateVserverMetrics(ctx, vserverOpsMap, categoryCounterOpsMap, TOTAL_IOPS);
		calculateVserverMetrics(ctx, vserverOpsMap, categoryCounterThroughputMap, TOTAL_THROUGHPUT);
		calculateVserverMetrics(ctx, vserverOpsMap, categoryCounterLatencyMap, TOTAL_LATENCY);

		return updateFinalPayload(ctx, vserverOpsMap);
	}

	public static void calculateVserverMetrics(OntapIntegrationContext ctx, Map<String, Map<String, Numeric>> vserverOpsMap
			, Multimap<String, String> categoryCounterMap, String vserverCounterName) {
		// asMap groups the multimap's values by key, so each category is fetched and compared once
		// with all of its counters rather than once per counter.
		for (Map.Entry<String, Collection<String>> counters : categoryCounterMap.asMap().entrySet()) {
			String counterCategory = counters.getKey();
			Collection<String> categoryCounters = counters.getValue();

			updateVserverStats(ctx, vserverOpsMap, counterCategory, categoryCounters, vserverCounterName);
		}
	}

	private static DatalakePayload updateFinalPayload(OntapIntegrationContext ctx, Map<String, Map<String, Numeric>> vserverOpsMap) {
		DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), "storage_virtual_machine", ctx.ciTsMs);
		for (Map.Entry<String, Map<String, Numeric>> vserverOps : vserverOpsMap.entrySet()) {
			String uuid = vserverOps.getKey();
			// get returns null for any metric that no pass filled in for this SVM.
			Numeric total_ops = vserverOps.getValue().get(TOTAL_IOPS);
			Numeric total_throughput = vserverOps.getValue().get(TOTAL_THROUGHPUT);
			Numeric total_latency = vserverOps.getValue().get(TOTAL_LATENCY);

			// The map keys are SVM names, so tags are looked up by name even though the variable
			// is called uuid.
			OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
					.addSvmTagsByName(ctx, uuid)
					.addField(TOTAL_IOPS, total_ops)
					.addField(TOTAL_THROUGHPUT, total_throughput)
					.addField(TOTAL_LATENCY, latency(total_latency, total_ops));
		}

		return payload;
	}

	private static void updateVserverStats(OntapIntegrationContext ctx,  Map<String, Map<String, Numeric>> vserverOpsMap,
										   String counterCategory, Collection<String> counters, String vserverCounterName) {
		ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, counterCategory);
		for(ZapiPerfObjectInstance currentRow : OntapPerfTransformerBase.getRowsOrEmpty(ctx.currentMetrics, counterCategory)) {
			RowCompare rowCompare = getRowCompare(currentRow, previousRows);
			if (rowCompare.hasNoCompare()) {
				continue;
			}

			// nvmf_fc_lif rows are named by interface, so their SVM comes from the row's counter.
			String vserverName = "nvmf_fc_lif".equals(counterCategory) ? rowCompare.getValue("vserver_name") : currentRow.getName();
			// Starts from ZERO and adds each listed counter's rate, so the row's value is the sum
			// over its category's counters; for example, iSCSI read, write and other rates of 10,
			// 20 and 5 give 35.
			Numeric total_counter_value = Numeric.ZERO;

			for (String counterName : counters) {
				Numeric counterValue = rate(rowCompare, counterName);
				total_counter_value = total_counter_value.add(counterValue);
			}

			// Rows from different categories, and several rows of one category naming the same
			// SVM, accumulate into one value. An SVM with an nfsv3 ops rate of 100 and iSCSI ops
			// of 35 ends with a total_iops of 135.
			updateVserverOpsMap(vserverOpsMap, vserverName, total_counter_value, vserverCounterName);
		}
	}

	private static void updateVserverOpsMap(Map<String, Map<String, Numeric>> vserverOpsMap, String vserverName, Numeric opsValue, String vserverCounterName) {
		Map<String, Numeric> existingCount = vserverOpsMap.get(vserverName);

		if (existingCount != null) {
			Numeric existingOpsValue = existingCount.get(vserverCounterName);
			if (existingOpsValue !=  null) {
				existingCount.put(vserverCounterName, existingOpsValue.add(opsValue));
			} else {
				existingCount.put(vserverCounterName, opsValue);
			}
		} else {
			// Map.of is immutable, so it is copied into a HashMap, because later passes put
			// further metrics into this same inner map.
			vserverOpsMap.put(vserverName, new HashMap<>(Map.of(vserverCounterName, opsValue)));
		}
	}
}
