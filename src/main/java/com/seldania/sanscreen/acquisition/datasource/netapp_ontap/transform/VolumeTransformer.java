/*
 * Builds one "volume" datalake payload per cycle from the volume performance rows, adding
 * capacity, inode, snapshot, quota and fabric-pool figures to each volume's record.
 * transformVolumes compares each current row with the previous-cycle rows and records throughput,
 * op and latency figures from that comparison. It then enriches the record from the cycle's volume
 * list, keyed by the row uuid, and from its footprint list, keyed by SVM name and volume name.
 * Quota commitments are summed once per cycle by calculateQuotaCommitForVolumes and read per
 * volume by getQuotaCommittedPercent, and both build the same "svm, volume" key.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiFabricPoolVolumeFootPrint;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiFabricPoolVolumeFootPrints;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiQuota;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiQuotas;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVServer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVServers;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVolume;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVolumes;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiXmlNode;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.performance.math.Numerics;

import java.util.HashMap;
import java.util.Map;

public class VolumeTransformer extends OntapPerfTransformerBase {
	
	public static final String VOLUME_NAME = "volume_name";
	
	public static final String TOTAL_IOPS = "total_iops";
	public static final String TOTAL_LATENCY = "total_latency";
	public static final String TOTAL_THROUGHPUT = "total_throughput";
	public static final String SIZE_USED_PERCENT = "size_used_percent";
	
	public static final String SNAPSHOT_COUNT = "snapshot_count";
	public static final String SNAPSHOT_SIZE_USED = "snapshot_size_used";
	public static final String SNAPSHOT_SIZE_USED_PERCENT = "snapshot_size_used_percent";
	
	public static final String INODES_TOTAL = "inodes_total";
	public static final String INODES_USED = "inodes_used";
	public static final String INODES_USED_PERCENT = "inodes_used_percent";
	public static final String QTREE_QUOTA_COMMIT_PERCENT = "qtree_quota_commit_percent";
	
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

	/** Transforms the volumes in the current API cycle */
	public static DatalakePayload transformVolumes(OntapIntegrationContext ctx) {
		// Records are created against this payload, and nothing else is added to it before it is
		// returned.
		DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), "volume", ctx.ciTsMs);		
		
		// A current row whose comparison with these rows reports nothing to compare is skipped
		// below and emits no record at all, not even its capacity fields.
		ZapiPerfObjectInstances volPerefPrev = getRowsOrEmpty(ctx.previousMetrics, "volume");
		
		ZapiVolumes zapiVolumes = ctx.currentMetrics.getVolumes();
		ZapiFabricPoolVolumeFootPrints zapiFabricPoolVolFootPrints = ctx.currentMetrics.getFabricPoolVolumeFootPrints();
		ZapiVServers zapiVServers = ctx.currentMetrics.getVServers();

		// Computed once before the loop because it depends only on the cycle's quotas, not on the
		// row.
		Map<String, Long> volumeQuotaCommitMap = calculateQuotaCommitForVolumes(ctx);

		for(ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "volume")) {
			RowCompare rowCompare = getRowCompare(currentRow, volPerefPrev);
			if(rowCompare.hasNoCompare()) {
				continue;
			}
			
			// The row uuid is the key into zapiVolumes below, and the row name is both the
			// volume_name tag and half of the footprint key.
			String volUuid = currentRow.getUuid(); // assumes uuid is available
			String volName = currentRow.getName(); 			
			// This SVM uuid comes from the row's counter and drives both the SVM tags and the
			// footprint lookup, whereas the quota percent resolves the SVM from the volume list
			// entry instead.
			String vserverUuid = rowCompare.getValue("vserver_uuid");
			
			// Read and write throughput are held as separate values so they can also be combined
			// into total_throughput with sumDefined. Each latency field below pairs a latency
			// counter with the op counter of the same kind, such as avg_latency with total_ops.
			Numeric readData = rate(rowCompare, "read_data");
			Numeric writeData = rate(rowCompare, "write_data");
			
			OntapMeasurementRecord volRecord = OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
					.addNodeTagsByName(ctx, rowCompare.getValue("node_name"))
					.addSvmTagsByUuid(ctx, vserverUuid)
					.addTag(VOLUME_NAME, volName)
					.addTag("parent_aggr", rowCompare.getValue("parent_aggr"))
					.addField(READ_THROUGHPUT, readData)
					.addField(WRITE_THROUGHPUT, writeData)
					.addField(TOTAL_THROUGHPUT, Numerics.sumDefined(readData, writeData))
					.addField("read_ops", rate(rowCompare, "read_ops"))
					.addField("write_ops", rate(rowCompare, "write_ops"))
					.addField("other_ops", rate(rowCompare, "other_ops"))
					.addField(TOTAL_IOPS, rate(rowCompare, "total_ops"))
					.addField("read_latency", latency(rowCompare, "read_latency", "read_ops"))
					.addField("write_latency", latency(rowCompare, "write_latency", "write_ops"))
					.addField("other_latency", latency(rowCompare, "other_latency", "other_ops"))
					.addField(TOTAL_LATENCY, latency(rowCompare, "avg_latency", "total_ops")); 

			// A performance row with no matching volume entry keeps its performance fields; only
			// the volume tags and capacity fields in this block are left out.
			ZapiVolume vol = zapiVolumes.get(volUuid);
			if(vol != null) {
				// Sets the capacity ceiling: the maximum size when autosize is on, otherwise the
				// current total size, and a null autosize flag counts as off. For example, with
				// autosize on, a maximum of 200, a total of 100 and 50 used, size_used_percent is
				// percent(50, 200) and size_available is delta(200, 50), both measured against 200
				// rather than 100.
				Long maxSize;
				if(Boolean.TRUE.equals(vol.getAutosizeEnabled())) {
					maxSize = vol.getMaximumSize();
				} else {
					maxSize = vol.getSizeTotal();
				}

				volRecord.addTag("volume_instance_uuid", vol.getInstanceUuid())
				.addTag("volume_uuid", vol.getUuid())
				.addTag("containing-aggregate-uuid", vol.getAggregateUuid())
				.addTag("owning-vserver-uuid", vol.getVServerUuid())
				.addTag("junction-path", vol.getJunctionPath())
				.addTag("style", vol.getVolumeStyle())
				.addTag("type", vol.getVolumeType())
				.addTag("msid", vol.getMsid())
				.addTag("flexgroup-uuid", vol.getFlexGroupUuid())
				.addTag("style-extended", vol.getStyleExtended())
				.addTag("space-guarantee", vol.getSpaceGuarantee())
				.addTag("comment", vol.getComment())
				.addTag("policy-group-name", vol.getQosPolicyGroupName())
				.addTag("adaptive-policy-group-name", vol.getQosAdaptivePolicyGroupName())
				.addTag("state", vol.getState())

				.addField(INODES_TOTAL, vol.getFilesTotal())
				.addField(INODES_USED, vol.getFilesUsed())
				.addField(INODES_USED_PERCENT, percent(
						Numeric.valueOf(vol.getFilesUsed()),
						Numeric.valueOf(vol.getFilesTotal())
				))
				.addTag("is-vserver-root", valOrEmpty(vol.getVServerRoot()))
				.addTag("is-cluster-volume", valOrEmpty(vol.isClusterVolume()))
				.addTag("is-constituent", valOrEmpty(vol.getConstituent()))
				.addTag(IS_AUTOSIZE_ENABLED, valOrEmpty(vol.getAutosizeEnabled()))
				.addField("size", vol.getSize())
				.addField("size-total", vol.getSizeTotal())
				.addField("size-used", vol.getSizeUsed())
				.addField(SIZE_USED_PERCENT, percent(
						Numeric.valueOf(vol.getSizeUsed()),
						Numeric.valueOf(maxSize)
				))
				.addField(SNAPSHOT_COUNT, vol.getSnapshotCount())
				.addField(SNAPSHOT_SIZE_USED, vol.getSizeUsedBySnapshots())
				.addField(SNAPSHOT_SIZE_USED_PERCENT, percent(
						Numeric.valueOf(vol.getSizeUsedBySnapshots()),
						Numeric.valueOf(vol.getSnapshotReserveSize())
				))
				.addField("deduplication-space-saved", vol.getDeduplicationSpaceSaved())
				.addField("compression-space-saved", vol.getCompressionSpaceSaved())
				.addField("percentage-deduplication-space-saved", vol.getPercentageDeduplicationSpaceSaved())
				.addField("percentage-compression-space-saved", vol.getPercentageCompressionSpaceSaved())
				.addField(QTREE_QUOTA_COMMIT_PERCENT, getQuotaCommittedPercent(ctx, vol, volumeQuotaCommitMap))
				.addField("maximum-size", maxSize)
				.addField(SIZE_AVAILABLE, delta(
						Numeric.valueOf(maxSize),
						Numeric.valueOf(vol.getSizeUsed())
				))
				.addField(PERF_TIER_INACTIVE_USER_DATA, vol.getPerfTierInactiveUserData())
				.addField(PERF_TIER_INACTIVE_USER_DATA_PERCENT, vol.getPerfTierInactiveUserDataPercent())
				.addTag(TIERING_POLICY, vol.getTieringPolicy())
				.addTag(TIERING_MIN_COOLING_DAYS, vol.getTieringMinimumCoolingDays() == null ? null : vol.getTieringMinimumCoolingDays().toString());
			}

			// Footprints are keyed by SVM name plus volume name, so the SVM must first resolve
			// from the row's vserver_uuid. If either lookup fails, the four footprint fields are
			// simply absent.
			ZapiVServer zapiVServer =  zapiVServers.get(vserverUuid);
			if(zapiVServer != null) {
				ZapiFabricPoolVolumeFootPrint volFP = zapiFabricPoolVolFootPrints.get(ZapiXmlNode.buildKey(zapiVServer.getName(), volName));
				if(volFP != null) {
					volRecord.addField(VOLUME_BLOCKS_FOOTPRINT_BIN0, volFP.getBlocksFootPrintBin0());
					volRecord.addField(VOLUME_BLOCKS_FOOTPRINT_BIN0_PERCENT, volFP.getBlocksFootPrintBin0Percent());
					volRecord.addField(VOLUME_BLOCKS_FOOTPRINT_BIN1, volFP.getBlocksFootPrintBin1());
					volRecord.addField(VOLUME_BLOCKS_FOOTPRINT_BIN1_PERCENT, volFP.getBlocksFootPrintBin1Percent());
				}
			}
		}
		return payload;
	}

	/**
	 * calculate quota committed for volume
	 */
	public static Map<String, Long> calculateQuotaCommitForVolumes(OntapIntegrationContext ctx) {

		// Sums, per "svm, volume" key, the disk limits of tree quotas. Quota types match
		// case-insensitively, quotas whose target is "*" or whose disk limit is "-" are skipped,
		// and each kept limit is multiplied by 1024 before it is added. For example, two tree
		// quotas on svm1/vol1 with limits 10 and 20 give "svm1, vol1" a value of 30720. Every kept
		// limit must parse as a long, or Long.parseLong throws out of transformVolumes.
		ZapiQuotas quotas = ctx.currentMetrics.getQuotas();
		Map<String, Long> volumeQuotaCommitMap = new HashMap<>();
		for (ZapiQuota quota : quotas) {
			if (quota.getQuotaType().equalsIgnoreCase("tree") && !quota.getTarget().equals("*")) {
				String diskLimit = quota.getDiskLimit();
				if (!diskLimit.equals("-")) {
					// The ", " separator must match the key built in getQuotaCommittedPercent, or
					// every lookup there falls back to 0 and yields UNDEFINED.
					String vserverVolume = quota.getVServer() + ", " + quota.getVolume();
					Long quotaCommit = volumeQuotaCommitMap.getOrDefault(vserverVolume, 0L);
					volumeQuotaCommitMap.put(vserverVolume, quotaCommit + Long.parseLong(diskLimit) * 1024);
				}
			}
		}
		return volumeQuotaCommitMap;
	}

	/**
	 * get quota committed percent for a given volume
	 */
	public static Numeric getQuotaCommittedPercent(OntapIntegrationContext ctx, ZapiVolume vol,
			Map<String, Long> volumeQuotaCommitMap) {
		// The volume's SVM uuid must resolve to an SVM in the current metrics, or the percent is
		// undefined.
		ZapiVServer svm = ctx.currentMetrics.getVServers().get(vol.getVServerUuid());
		if (svm == null) {
			return Numeric.UNDEFINED;
		}
		// Builds the same key as calculateQuotaCommitForVolumes: the SVM name, a comma, a space,
		// then the volume name.
		String vserverVolume = svm.getName() + ", " + vol.getName();

		// A volume with no kept tree quotas defaults to 0, which the next check turns into
		// UNDEFINED.
		Long quotaCommit = volumeQuotaCommitMap.getOrDefault(vserverVolume, 0L);

		// without a total size or a positive quota commit the percent is undefined
		if (vol.getSizeTotal() == null || vol.getSizeTotal() == 0 || quotaCommit <= 0) {
			return Numeric.UNDEFINED;
		}

		Long sizeTotal = vol.getSizeTotal();
		Long sizeUsedBySnapshots = (vol.getSizeUsedBySnapshots() == null) ? 0L : vol.getSizeUsedBySnapshots();
		// Over-commit is the quota commitment beyond the volume's total size plus its snapshot
		// usage, where a null snapshot figure counts as 0. For example, a total of 1000, snapshots
		// of 100 and a commitment of 1500 give 400, which is returned as percent(400, 1000). A
		// commitment of 1100 or less returns ZERO.
		long quotaOverCommit = quotaCommit - (sizeTotal + sizeUsedBySnapshots);
		if (quotaOverCommit <= 0) {
			return Numeric.ZERO;
		}

		return percent(
				Numeric.valueOf(quotaOverCommit),
				Numeric.valueOf(sizeTotal)
		);
	}
}
