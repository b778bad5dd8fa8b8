/*
 * Builds one datalake payload of workload-volume measurement records from the current and previous
 * ONTAP metric snapshots. Each current workload_volume row is paired with its previous row, and
 * counter deltas give rates, latencies and percents. The record then gains per-type read
 * utilization, a cache miss ratio from the matching workload_queue_dblade row, and capacity,
 * snapshot, quota, tiering and footprint fields from the volume inventory. Every lookup table is
 * built once before the row loop, so the loop itself only does map gets. Rows with no previous
 * counterpart produce no record.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiFabricPoolVolumeFootPrint;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiFabricPoolVolumeFootPrints;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVServer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVServers;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVolume;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiXmlNode;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Relies on the base class helpers (rate, latency, percent, delta, getRowCompare) for all counter
 * arithmetic over paired snapshot rows.
 */
public class WorkloadVolumeTransformer extends OntapPerfTransformerBase {

	public static final String WORKLOAD_VOLUME_NAME = "workload_volume_name";

	public static final String CACHE_MISS_RATIO = "cache_miss_ratio";
	public static final String TOTAL_IOPS = "total_iops";
	public static final String TOTAL_LATENCY = "total_latency";
	public static final String TOTAL_THROUGHPUT = "total_throughput";
	public static final String READ_THROUGHPUT = "read_throughput";
	public static final String WRITE_THROUGHPUT = "write_throughput";

	public static final String SIZE_AVAILABLE = "size_available";
	public static final String IS_AUTOSIZE_ENABLED = "is_autosize_enabled";
	public static final String PERF_TIER_INACTIVE_USER_DATA = "performance_tier_inactive_user_data";
	public static final String PERF_TIER_INACTIVE_USER_DATA_PERCENT = "performance_tier_inactive_user_data_percent";

	public static final String VOLUME_BLOCKS_FOOTPRINT_BIN0 = "volume_blocks_footprint_bin0";
	public static final String VOLUME_BLOCKS_FOOTPRINT_BIN0_PERCENT = "volume_blocks_footprint_bin0_percent";
	public static final String VOLUME_BLOCKS_FOOTPRINT_BIN1 = "volume_blocks_footprint_bin1";
	public static final String VOLUME_BLOCKS_FOOTPRINT_BIN1_PERCENT = "volume_blocks_footprint_bin1_percent";

	public static final String TIERING_POLICY = "tiering_policy";
	public static final String TIERING_MIN_COOLING_DAYS = "tiering_minimum_cooling_days";

	/**
	 * Collects derived fields into records that are attached to the returned payload as they are
	 * built; the payload is returned even when no row yields a record.
	 */
	public static DatalakePayload transformWorkloadVolumes(OntapIntegrationContext ctx) {
		DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(),
				"workload_volume", ctx.ciTsMs);

		// The order of these labels fixes the meaning of each position in a row's comma-separated
		// read_io_type value: CSV entry i belongs to label i.
		List<String> readIoTypeLabels = ctx.currentMetrics.getCounterLabels("workload_volume",
				"read_io_type");

		Map<String, RowCompare> dbladeRowCompares = getWorkloadQDbladeRowCompares(ctx);

		// Collectors.toMap throws IllegalStateException if two volumes share an instance UUID, so
		// unique UUIDs are required here.
		Map<String, ZapiVolume> zapiVolumes = ctx.currentMetrics.getVolumes().stream()
				.collect(Collectors.toMap(ZapiVolume::getInstanceUuid, Function.identity()));

		// Computed once for all volumes; getQuotaCommittedPercent later reads each volume's entry
		// from this map instead of recomputing it.
		Map<String, Long> volumeQuotaCommitMap = VolumeTransformer.calculateQuotaCommitForVolumes(ctx);

		ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics,
				"workload_volume");

		ZapiFabricPoolVolumeFootPrints zapiFabricPoolVolFootPrints = ctx.currentMetrics.getFabricPoolVolumeFootPrints();
		ZapiVServers zapiVServers = ctx.currentMetrics.getVServers();

		for (ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics,
				"workload_volume")) {

			// Every field below is derived from a difference between two samples, so a row without
			// a previous match has nothing to report and is skipped.
			RowCompare rowCompare = getRowCompare(currentRow, previousRows);
			if (rowCompare.hasNoCompare()) {
				continue;
			}

			String name = currentRow.getName();

			OntapMeasurementRecord workloadVolumeRecord = OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
					.addNodeTagsByName(ctx, rowCompare.getValue("node_name"))
					.addTag(WORKLOAD_VOLUME_NAME, name)
					.addTag("data_object_type", rowCompare.getValue("data_object_type"))
					.addTag("data_object_name", rowCompare.getValue("data_object_name"))
					.addTag("policy-group-name", rowCompare.getValueOrEmpty("policy-group-name"))
					.addTag("policy_group_uuid", rowCompare.getValueOrEmpty("policy_group_uuid"))
					.addTag("aggr_name", rowCompare.getValueOrEmpty("aggr_name"))
					.addTag("aggr_uuid", rowCompare.getValueOrEmpty("aggr_uuid"))
					.addField(TOTAL_IOPS, rate(rowCompare, "ops"))
					.addField("read_ops", rate(rowCompare, "read_ops"))
					.addField("write_ops", rate(rowCompare, "write_ops"))
					.addField(TOTAL_THROUGHPUT, rate(rowCompare, "total_data"))
					.addField(READ_THROUGHPUT, rate(rowCompare, "read_data"))
					.addField(WRITE_THROUGHPUT, rate(rowCompare, "write_data"))
					.addField(
							TOTAL_LATENCY, 
							latency(rowCompare,"latency", "ops"))
					.addField(
							"read_latency", 
							latency(rowCompare, "read_latency", "read_ops"))
					.addField("write_latency", 
							latency(rowCompare, "write_latency", "write_ops"))
					.addField(
							"sequential_reads", 
							percent(rowCompare, "sequential_reads", "sequential_reads_base"))
					.addField(
							"sequential_writes", 
							percent(rowCompare, "sequential_writes", "sequential_writes_base"));

			// idx walks the CSV in step with readIoTypeLabels.
			int idx = 0;
			String currentValsCsv = rowCompare.getValueOrEmpty("read_io_type");
			String previousValsCsv = rowCompare.getPreviousValueOrEmpty("read_io_type");
			// One base delta serves as the denominator for every io type. For example, a type
			// delta of 250 over a base delta of 1000 is a quarter of the base.
			Numeric deltaReadIoBase = delta(rowCompare, "read_io_type_base");

			for (String readIoType : readIoTypeLabels) {
				try {
					Numeric currentVal = Numeric.valueOf(csvAt(currentValsCsv, idx));
					Numeric previousVal = Numeric.valueOf(csvAt(previousValsCsv, idx));
					Numeric deltaVal = delta(currentVal, previousVal);
					// utilization percent by io type: counter delta over base delta
					Numeric utilPercent = percent(deltaVal, deltaReadIoBase);
					workloadVolumeRecord.addField(readIoType, utilPercent);
				}
				finally {
					idx++;
				}
			}

			// The dblade compares are keyed by instance name, so this only matches when both
			// counter sets use the same name for a workload.
			RowCompare dbladeRowCompare = dbladeRowCompares.get(name);
			if (dbladeRowCompare != null) {
				// Reuses the latency helper's counter-over-base form. Here cache_miss_rate is
				// divided by its own base counter instead of by ops.
				workloadVolumeRecord.addField(CACHE_MISS_RATIO,
						latency(dbladeRowCompare, "cache_miss_rate", "cache_miss_rate_base"));
			}

			// The workload's data_object_uuid is matched against the volume instance UUID. When
			// nothing matches, the record keeps only its performance fields.
			ZapiVolume vol = zapiVolumes.get(rowCompare.getValue("data_object_uuid"));
			if (vol != null) {
				Long maxSize;
				// A null autosize flag fails this check, so the volume is treated as not
				// autosizing.
				if (Boolean.TRUE.equals(vol.getAutosizeEnabled())) {
					maxSize = vol.getMaximumSize();
				}
				else {
					// If autosize isn't enabled volume maximum size is volume_size
					maxSize = vol.getSizeTotal();
				}

				// Used percent and available size are measured against maxSize, not size-total.
				// With autosize, size-used 40, size-total 100 and maximum 200, the used percent is
				// taken over 200 and size_available is 200 - 40 = 160.
				workloadVolumeRecord
						// Inodes
						.addField("inodes_total", vol.getFilesTotal())
						.addField("inodes_used", vol.getFilesUsed())
						.addField(
								"inodes_used_percent",
								percent(
										Numeric.valueOf(vol.getFilesUsed()),
										Numeric.valueOf(vol.getFilesTotal())
									))
						// Volume size
						.addField("size-total", vol.getSizeTotal())
						.addField("size-used", vol.getSizeUsed())
						.addField("size_used_percent",
									percent(
											Numeric.valueOf(vol.getSizeUsed()),
											Numeric.valueOf(maxSize)
										))
						// Snapshots
						.addField("snapshot-count", vol.getSnapshotCount())
						.addField("snapshot_size_used", vol.getSizeUsedBySnapshots())
						.addField(
								"snapshot_size_used_percent",
								percent(
										Numeric.valueOf(vol.getSizeUsedBySnapshots()),
										Numeric.valueOf(vol.getSnapshotReserveSize())
								))
						// Quotas
						.addField("qtree_quota_commit_percent",
								VolumeTransformer.getQuotaCommittedPercent(ctx, vol, volumeQuotaCommitMap))
						.addTag("is_autosize_enabled", valOrEmpty(vol.getAutosizeEnabled()))
						.addField("maximum-size", maxSize)
						.addField(SIZE_AVAILABLE,
								delta(
										Numeric.valueOf(maxSize),
										Numeric.valueOf(vol.getSizeUsed())
								))
						.addField(PERF_TIER_INACTIVE_USER_DATA, vol.getPerfTierInactiveUserData())
						.addField(PERF_TIER_INACTIVE_USER_DATA_PERCENT, vol.getPerfTierInactiveUserDataPercent())
						.addTag(TIERING_POLICY, vol.getTieringPolicy())
						.addTag(TIERING_MIN_COOLING_DAYS,
								vol.getTieringMinimumCoolingDays() == null
										? null
										: vol.getTieringMinimumCoolingDays().toString());

				// Footprints are keyed by vserver name plus volume name, so the volume's vserver
				// UUID must first be resolved to a name.
				String vserverUuid = vol.getVServerUuid();
				ZapiVServer zapiVServer = zapiVServers.get(vserverUuid);
				if (zapiVServer != null) {
					ZapiFabricPoolVolumeFootPrint volFP = zapiFabricPoolVolFootPrints
							.get(ZapiXmlNode.buildKey(zapiVServer.getName(), vol.getName()));
					if (volFP != null) {
						workloadVolumeRecord.addField(VOLUME_BLOCKS_FOOTPRINT_BIN0,
								volFP.getBlocksFootPrintBin0());
						workloadVolumeRecord.addField(VOLUME_BLOCKS_FOOTPRINT_BIN0_PERCENT,
								volFP.getBlocksFootPrintBin0Percent());
						workloadVolumeRecord.addField(VOLUME_BLOCKS_FOOTPRINT_BIN1,
								volFP.getBlocksFootPrintBin1());
						workloadVolumeRecord.addField(VOLUME_BLOCKS_FOOTPRINT_BIN1_PERCENT,
								volFP.getBlocksFootPrintBin1Percent());

					}
				}

			}

		}

		return payload;
	}

	/**
	 * Builds a lookup of workload_queue_dblade row compares by instance name. Rows without a
	 * previous counterpart are left out.
	 */
	private static Map<String, RowCompare> getWorkloadQDbladeRowCompares(OntapIntegrationContext ctx) {
		Map<String, RowCompare> rowCompares = new HashMap<>();
		ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics,
				"workload_queue_dblade");
		for (ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics,
				"workload_queue_dblade")) {
			RowCompare rowCompare = getRowCompare(currentRow, previousRows);
			if (rowCompare.hasNoCompare()) {
				continue;
			}
			// If two current rows share a name, the later one overwrites the earlier.
			rowCompares.put(currentRow.getName(), rowCompare);
		}
		return rowCompares;
	}
}
