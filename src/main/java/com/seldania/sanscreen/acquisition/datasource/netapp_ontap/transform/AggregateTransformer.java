/*
 * Builds the "aggregate" datalake payload from aggregate performance rows, one measurement record
 * per current row that getRowCompare can pair with the previous sample. Each record gets node and
 * aggregate-name tags plus counter rates. It then gets two optional enrichments: disk-derived
 * utilization and latency from calculateAggrMetricsFromDisks, looked up by aggregate name, and
 * capacity tags and fields from the aggregate inventory, looked up by UUID. The disk-derived map
 * is built once per call, before the row loop, so every aggregate row reads the same result.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAggregate;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAggregates;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiDisk;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiDiskShareInfo;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiDisks;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class AggregateTransformer extends OntapPerfTransformerBase {
	/**
	 * UTILIZATION and TOTAL_LATENCY also serve as the keys of the inner maps built by
	 * calculateAggrMetricsFromDisks and read back in transformAggregates.
	 */
	public static final String AGGR_NAME = "aggr_name";
	public static final String TOTAL_IOPS = "total_iops";
	public static final String TOTAL_THROUGHPUT = "total_throughput";
	public static final String UTILIZATION = "utilization";
	public static final String TOTAL_LATENCY = "total_latency";

	public static DatalakePayload transformAggregates(OntapIntegrationContext ctx) {
		DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), "aggregate", ctx.ciTsMs);

		// getRowsOrEmpty gives an empty collection instead of null when a sample lacks aggregate
		// rows, so both the lookup and the loop can run on missing data.
		ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "aggregate");
		ZapiAggregates zapiAggregates = ctx.currentMetrics.getAggregates();
		Map<String, Map<String, Numeric>> aggregateMetricsFromDiskMap = calculateAggrMetricsFromDisks(ctx);

		for (ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "aggregate")) {
			RowCompare rowCompare = getRowCompare(currentRow, previousRows);
			// A row with nothing to compare against produces no record at all, rather than a
			// record with undefined fields.
			if (rowCompare.hasNoCompare()) {
				continue;
			}

			String aggrUuid = currentRow.getUuid();
			String aggrName = currentRow.getName();

			// Node tags come from the row's node_name counter value, because the row name is the
			// aggregate name. TOTAL_THROUGHPUT scales the total_blocks rate by BLOCK_SIZE_KB,
			// while TOTAL_IOPS is the plain total_transfers rate.
			OntapMeasurementRecord aggrRecord = OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
					.addNodeTagsByName(ctx, rowCompare.getValue("node_name"))
					.addTag(AGGR_NAME, aggrName)

					.addField("cp_read_blocks", rate(rowCompare, "cp_read_blocks"))
					.addField("cp_reads", rate(rowCompare, "cp_reads"))
					.addField(TOTAL_IOPS, rate(rowCompare, "total_transfers"))
					.addField("user_read_blocks", rate(rowCompare, "user_read_blocks"))
					.addField("user_reads", rate(rowCompare, "user_reads"))
					.addField("user_write_blocks", rate(rowCompare, "user_write_blocks"))
					.addField("user_writes", rate(rowCompare, "user_writes"))
					.addField(TOTAL_THROUGHPUT, rate(rowCompare, BLOCK_SIZE_KB, "total_blocks"))

					;

			// The disk-derived map is keyed by aggregate name. An aggregate with no compared disk
			// rows, or with disks missing from inventory, gets neither a latency nor a utilization
			// field.
			Map<String, Numeric> aggrMetricsFromDisk = aggregateMetricsFromDiskMap.get(aggrName);
			if (aggrMetricsFromDisk != null) {
				aggrRecord.addField(TOTAL_LATENCY, aggrMetricsFromDisk.getOrDefault(TOTAL_LATENCY, Numeric.UNDEFINED))
						.addField(UTILIZATION, aggrMetricsFromDisk.getOrDefault(UTILIZATION, Numeric.UNDEFINED));
			}

			// The inventory lookup uses the row UUID, not the name. An aggregate absent from
			// inventory keeps only its performance fields and tags.
			ZapiAggregate zapiAggr = zapiAggregates.get(aggrUuid);
			if (zapiAggr != null) {
				aggrRecord.addTag("owner-id", zapiAggr.getOwnerId())
						.addTag("owner-name", zapiAggr.getOwnerName())
						.addTag("type", zapiAggr.getAggrType())

						.addField("size-total", zapiAggr.getSizeTotal())
						.addField("size-used", zapiAggr.getSizeUsed())
						.addField("size-used-percent", percent(Numeric.valueOf(zapiAggr.getSizeUsed()), Numeric.valueOf(zapiAggr.getSizeTotal())))
						.addField("data-compaction-space-saved", zapiAggr.getCompactionSpaceSaved())
						.addField("data-compaction-space-saved-percent", zapiAggr.getCompactionSpaceSavedPercent())
						.addField("total-reserved-space", zapiAggr.getTotalReservedSpace());
			}
		}

		return payload;
	}

	/**
	 * Walks the disk performance rows and, for each aggregate a disk belongs to (directly or
	 * through its shares), keeps the maximum disk utilization (% busy) and weighted latency.
	 * Note that these are computed metrics, only present if disk performance rows are received.
	 * 
	 * @param ctx The ontap integration context.
	 * 
	 * @return A map, keyed by aggregate name, to a map of the utilization and latency metrics.
	 */
	protected static Map<String, Map<String, Numeric>> calculateAggrMetricsFromDisks(OntapIntegrationContext ctx) {
		// The outer key is the aggregate name. Each inner map holds at most the UTILIZATION and
		// TOTAL_LATENCY entries.
		Map<String, Map<String, Numeric>> metricsMap = new HashMap<>();

		ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "disk");
		ZapiDisks disks = ctx.currentMetrics.getDisks();

		// Rows are paired with the previous disk rows the same way as aggregate rows. Disks
		// missing from the current inventory are skipped, because membership in an aggregate comes
		// only from inventory.
		for (ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "disk")) {
			RowCompare rowCompare = getRowCompare(currentRow, previousRows);
			if (rowCompare.hasNoCompare()) {
				continue;
			}

			String diskUid = currentRow.getUuid();

			ZapiDisk disk = disks.get(diskUid);
			if (disk != null) {
				Set<String> aggregateNames = new LinkedHashSet<>();

				// A disk with its own aggregate name counts for that aggregate only. Otherwise the
				// aggregate of each share counts, with null names dropped. The set removes
				// duplicates, so a disk with two shares in aggr1 contributes to aggr1 once.
				if (StringUtils.isNotEmpty(disk.getAggregateName())) {
					aggregateNames.add(disk.getAggregateName());
				} else {
					for (ZapiDiskShareInfo shareInfo : disk.getShares()) {
						String shareAggrName = shareInfo.getAggregate();
						if (shareAggrName != null) {
							aggregateNames.add(shareAggrName);
						}
					}
				}

				for (String aggregateName : aggregateNames) {
					Map<String, Numeric> aggregateMetrics = metricsMap.computeIfAbsent(aggregateName, k -> new HashMap<>());

					// Each aggregate starts at Numeric.UNDEFINED and keeps the larger value by
					// compareTo, which means the busiest disk wins, not an average. Example: disks
					// of aggr1 at 40 and 75 percent busy leave 75 stored, in either order.
					Numeric aggregateUtilization = aggregateMetrics.computeIfAbsent(UTILIZATION, k -> Numeric.UNDEFINED);
					Numeric diskBusyPercent = percent(rowCompare, "disk_busy", "base_for_disk_busy");
					if (diskBusyPercent.compareTo(aggregateUtilization) > 0) {
						aggregateUtilization = diskBusyPercent;
						aggregateMetrics.put(UTILIZATION, aggregateUtilization);
					}

					Numeric aggregateLatency = aggregateMetrics.computeIfAbsent(TOTAL_LATENCY, k -> Numeric.UNDEFINED);
					// The latency rates for user reads, user writes and cp reads are summed, and
					// latency() combines that sum with the summed op rates of the same three kinds
					// into one weighted figure per disk. The aggregate keeps the highest disk
					// value, as it does for utilization.
					Numeric totalDiskLatency = rate(rowCompare, "user_read_latency", "user_write_latency", "cp_read_latency");
					Numeric totalOps = rate(rowCompare, "user_reads", "user_writes", "cp_reads");
					Numeric diskWeightedLatency = latency(totalDiskLatency, totalOps);
					if (diskWeightedLatency.compareTo(aggregateLatency) > 0) {
						aggregateLatency = diskWeightedLatency;
						aggregateMetrics.put(TOTAL_LATENCY, aggregateLatency);
					}
				}
			}
		}

		return metricsMap;
	}
}
