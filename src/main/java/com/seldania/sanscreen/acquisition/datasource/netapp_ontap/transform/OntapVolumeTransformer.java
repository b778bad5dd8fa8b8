/*
 * Turns ONTAP "volume" performance rows into internal-volume samples by pairing each current row
 * with its previous-poll row to derive IOPS, latency and throughput. It then fills capacity,
 * deduplication, compression and snapshot-adjusted usage from the volume and aggregate data. Each
 * row's instance uuid is mapped to an internal volume key through the foundation summary, and
 * unmapped rows are logged and skipped. When CSV debugging is on, getTableDebug registers the
 * column headers, debugRow adds one row per sample, and the table is persisted after the loop.
 * isThinProvisioned decides whether the used size or the full size counts as used capacity.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.NetAppOntapDataSource;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAggregate;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVolume;
import com.seldania.sanscreen.acquisition.performance.math.ByteUnit;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerInternalVolumeSample;
import com.seldania.util.Capacity;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Volume Perf Transformers
 */
public class OntapVolumeTransformer extends OntapPerfTransformerBase {
  private static final Logger LOG = LogManager.getLogger(OntapVolumeTransformer.class);

  //
  // High level Volume performance
  //
  public static void transformToIntVolPerf(final OntapMetricsContext ctx) {
    // Null unless CSV debugging is enabled; debugRow returns at once when it receives null.
    final TableDebug tableDebug = getTableDebug(ctx);

    // Maps a perf instance uuid, which is key1 of a row, to the internal volume key used to fetch
    // samples.
    Map<String, String> volumePerfToFound = ctx.foundationSummary.getVolumePerfToFound();

    // Previous-poll rows; values come from the difference between a current row and its previous
    // partner.
    final ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "volume");
    for (ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "volume")) {
      final String perfUuid = currentRow.getKey1();
      final String intVolKey = volumePerfToFound.get(perfUuid);
      // An instance with no mapped internal volume is logged and skipped, so no sample is
      // requested for it.
      if (intVolKey == null) {
        LOG.warn(NetAppOntapDataSource.buildLogMessage(ctx.acqPackage,
            "Failed to find internal volume for instance uuid " + perfUuid));
        continue;
      }

      // Requested before the compare check, so a mapped volume whose row has no previous partner
      // still reaches getCreateSample but gets no values.
      final ServerInternalVolumeSample intVolSample = ctx.intVolSamples.getCreateSample(intVolKey);
      final RowCompare rowCompare = getRowCompare(currentRow, previousRows);
      if (rowCompare.hasNoCompare()) {
        continue;
      }

      intVolSample.setReadIops(rate(rowCompare, "read_ops").toDouble());
      intVolSample.setWriteIops(rate(rowCompare, "write_ops").toDouble());
      intVolSample.setTotalIops(rate(rowCompare, "total_ops").toDouble());
      // latency counters are scaled by 1/1000
      intVolSample.setReadResponseTime(latency(rowCompare, ONE_ONE_THOUSANDTH, "read_latency", "read_ops").toDouble());
      intVolSample.setWriteResponseTime(latency(rowCompare, ONE_ONE_THOUSANDTH, "write_latency", "write_ops").toDouble());
      intVolSample.setTotalResponseTime(latency(rowCompare, ONE_ONE_THOUSANDTH, "avg_latency", "total_ops").toDouble());
      // Throughput counters are scaled by INVERSE_MB, while IOPS use the plain rate.
      intVolSample.setReadThroughput(rate(rowCompare, INVERSE_MB, "read_data").toDouble());
      intVolSample.setWriteThroughput(rate(rowCompare, INVERSE_MB, "write_data").toDouble());

      // Legacy simulator contexts set only used capacity, from a precomputed map; every other
      // capacity field is set only for volumes found in currentMetrics.
      if (ctx.isSimLegacy()) {
        final Capacity usedCapacity = ctx.foundationSummary.getIntVolPerfIdToUsedCapacityMap().get(perfUuid);
        if (usedCapacity != null) {
          intVolSample.setUsedCapacityBytes(usedCapacity.value(Capacity.Unit.BYTE));
        }
      } else {
        // Looked up by the same perf uuid; a missing volume leaves all capacity fields unset.
        ZapiVolume zapiVolume = ctx.currentMetrics.getVolumes().get(perfUuid);
        if (zapiVolume != null) {
          // Thin volumes report size-used as used capacity; thick volumes report their full size.
          boolean isThinProvisioned = isThinProvisioned(ctx, zapiVolume);
          // Thin volumes count size-used. Other volumes count their full size as used.
          Long usedBytes = isThinProvisioned ? zapiVolume.getSizeUsed() : zapiVolume.getSize();
          intVolSample.setUsedCapacityBytes(usedBytes);

          // Byte counts are converted to 1024-based GiB, e.g. 2147483648 bytes gives 2.0.
          Numeric size = Numeric.valueOf(zapiVolume.getSize());
          intVolSample.setTotalCapacityGib(ByteUnit.GB_1024.convert(size, ByteUnit.BYTES).toDouble());

          // The percentages are optional and set only when present, while the savings totals are
          // always set.
          Integer dedupSavedPercent = zapiVolume.getPercentageDeduplicationSpaceSaved();
          if (dedupSavedPercent != null) {
            intVolSample.setDedupSavingsPercent(dedupSavedPercent.doubleValue());
          }
          Numeric dedupSavings = Numeric.valueOf(zapiVolume.getDeduplicationSpaceSaved());
          intVolSample.setDedupSavingsTotal(ByteUnit.GB_1024.convert(dedupSavings, ByteUnit.BYTES).toDouble());

          Integer compSavedPercent = zapiVolume.getPercentageCompressionSpaceSaved();
          if (compSavedPercent != null) {
            intVolSample.setCompressionSavingsPercent(compSavedPercent.doubleValue());
          }
          Numeric compSavings = Numeric.valueOf(zapiVolume.getCompressionSpaceSaved());
          intVolSample.setCompressionSavingsTotal(ByteUnit.GB_1024.convert(compSavings, ByteUnit.BYTES).toDouble());

          // A missing snapshot reserve counts as 0 bytes.
          long sizeSnapshotReserve = zapiVolume.getSnapshotReserveSize() != null ? zapiVolume.getSnapshotReserveSize() : 0;
          final long sizeSnapshotUsed;
          // Absolute snapshot usage is preferred; otherwise usage is the percent of the reserve,
          // e.g. 150 percent of a 100 GiB reserve gives 150 GiB; otherwise 0.
          if (zapiVolume.getSizeUsedBySnapshots() != null) {
            sizeSnapshotUsed = zapiVolume.getSizeUsedBySnapshots();
          } else if (zapiVolume.getPercentSnapshotReserveUsed() != null) {
            sizeSnapshotUsed = Math.round(zapiVolume.getPercentSnapshotReserveUsed() / 100.0 * sizeSnapshotReserve);
          } else {
            // No snapshot usage reported, count it as 0 capacity
            sizeSnapshotUsed = 0;
          }

          // adjust the volume usage accounting for used snapshots beyond reserved capacity (this would double count snapshot-only space)
          long afsPhysicalUsed = Math.max(0, zapiVolume.getSizeUsed() - (Math.max(0, sizeSnapshotUsed - sizeSnapshotReserve)));
          // Example: size used 500 GiB, snapshots 150 GiB, reserve 100 GiB, so the 50 GiB overflow
          // is subtracted, giving 450 GiB. Snapshots within the reserve subtract nothing, and the
          // outer max keeps the result at or above 0.
          final Numeric afsUsed = Numeric.valueOf(afsPhysicalUsed);
          intVolSample.setAfsPhysicalUsedCount(ByteUnit.GB_1024.convert(afsUsed, ByteUnit.BYTES).toDouble());

          // Compute available space
          ZapiAggregate zapiAggregate = ctx.currentMetrics.getAggregates().get(zapiVolume.getAggregateUuid());
          // Volume free space, capped by the aggregate's free space when the volume's aggregate is
          // known, e.g. 300 GiB volume free and 120 GiB aggregate free gives 120 GiB.
          long afsPhysicalAvailable = zapiVolume.getSize() - zapiVolume.getSizeUsed();
          if (zapiAggregate != null) {
            afsPhysicalAvailable = Math.min(afsPhysicalAvailable, (zapiAggregate.getSizeTotal() - zapiAggregate.getSizeUsed()));
          }

          final Numeric afsPhysicalAvailableBytes = Numeric.valueOf(afsPhysicalAvailable);
          intVolSample.setAfsPhysicalAvailableCount(ByteUnit.GB_1024.convert(afsPhysicalAvailableBytes, ByteUnit.BYTES).doubleValue());

          // Logical usage adds deduplication and compression savings back onto physical usage,
          // e.g. 450 + 30 + 20 gives 500 GiB.
          long afsLogicalUsed = afsPhysicalUsed + zapiVolume.getDeduplicationSpaceSaved() + zapiVolume.getCompressionSpaceSaved();
          final Numeric afsLogicalUsedBytes = Numeric.valueOf(afsLogicalUsed);
          intVolSample.setAfsLogicalUsedCount(ByteUnit.GB_1024.convert(afsLogicalUsedBytes, ByteUnit.BYTES).doubleValue());
        }
      }
      // Runs for every compared row, on both the legacy and the live path.
      debugRow(ctx, tableDebug, intVolKey, rowCompare, intVolSample);
    }

    TableDebug.persistTableDebug(ctx, tableDebug);
  }

  /**
   * Builds the debug table only when ctx.isDebugCsv is set, registering the counter headers in the
   * same order that debugRow writes its columns.
   */
  private static TableDebug getTableDebug(OntapMetricsContext ctx) {
    if (!ctx.isDebugCsv) {
      return null;
    }
    TableDebug tableDebug = TableDebug.newTableDebug(ctx.getAcqPackage(), "volume", ctx.getCiTsMs());
    tableDebug.createRateCounterHeaders("read_ops");
    tableDebug.createRateCounterHeaders("write_ops");
    tableDebug.createRateCounterHeaders("total_ops");
    tableDebug.createRatioCounterHeaders("read_latency", "read_ops");
    tableDebug.createRatioCounterHeaders("write_latency", "write_ops");
    tableDebug.createRatioCounterHeaders("avg_latency", "total_ops");
    tableDebug.createRateCounterHeaders("read_data");
    tableDebug.createRateCounterHeaders("write_data");
    return tableDebug;
  }

  /**
   * Writes one debug row per sample, placing each counter's inputs beside the value already stored
   * on the sample; the ops deltas returned here feed the matching latency ratio columns.
   */
  private static void debugRow(OntapMetricsContext ctx, TableDebug tableDebug, final String ciKey, RowCompare rowCompare, ServerInternalVolumeSample intVolSample) {
    if (tableDebug == null) {
      return;
    }

    // Name looked up by the row's perfId for labelling only.
    final String volName = ctx.foundationSummary.getVolumePerfToName().get(rowCompare.perfId);
    final List<String> rowDebug = tableDebug.createRowDebug(volName, ciKey, rowCompare);
    final Numeric deltaReadOps = tableDebug.debugRateCounter(rowDebug, rowCompare, "read_ops", intVolSample.getReadIops());
    final Numeric deltaWriteOps = tableDebug.debugRateCounter(rowDebug, rowCompare, "write_ops", intVolSample.getWriteIops());
    final Numeric deltaTotalOps = tableDebug.debugRateCounter(rowDebug, rowCompare, "total_ops", intVolSample.getTotalIops());
    tableDebug.debugRatioCounter(rowDebug, rowCompare, "read_latency", deltaReadOps, ONE_ONE_THOUSANDTH, intVolSample.getReadResponseTime());
    tableDebug.debugRatioCounter(rowDebug, rowCompare, "write_latency", deltaWriteOps, ONE_ONE_THOUSANDTH, intVolSample.getWriteResponseTime());
    tableDebug.debugRatioCounter(rowDebug, rowCompare, "avg_latency", deltaTotalOps, ONE_ONE_THOUSANDTH, intVolSample.getTotalResponseTime());
    tableDebug.debugRateCounter(rowDebug, rowCompare, "read_data", INVERSE_MB, intVolSample.getReadThroughput());
    tableDebug.debugRateCounter(rowDebug, rowCompare, "write_data", INVERSE_MB, intVolSample.getWriteThroughput());
  }

  /**
   * A space guarantee of "volume" means thick, and "file" or "none" mean thin. Any other value,
   * with null or empty normalised to "", falls back to the aggregate: the volume is thin only when
   * its aggregate is found and has type "aggr".
   */
  static boolean isThinProvisioned(OntapMetricsContext ctx, ZapiVolume vol) {
    String spaceGuarantee = vol.getSpaceGuarantee();
    spaceGuarantee = StringUtils.isNotEmpty(spaceGuarantee) ? spaceGuarantee : "";
    switch (spaceGuarantee) {
      case "volume":
        return false;
      case "file":
        return true;
      case "none":
        return true;
    }

    ZapiAggregate aggr = ctx.currentMetrics.getAggregates().get(vol.getAggregateUuid());
    return (aggr == null) ? false : "aggr".equals(aggr.getAggrType());
  }
}
