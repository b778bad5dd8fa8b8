/*
 * Turns "workload_volume" QoS counters into internal-volume performance samples. Each current-poll
 * row whose workload UUID maps to a known internal volume is paired with the same instance from
 * the previous poll. IOPS, latency and throughput are then derived from the counter deltas, and
 * rows with no previous match are skipped. Outside the legacy simulator path, capacity, dedup,
 * compression and active-file-system figures are also taken from the current poll's volume and
 * aggregate inventory. Processed rows go to one debug table, which is persisted after the loop.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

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

public class OntapVolumeQosTransformer extends OntapPerfTransformerBase
{
	public static void transformToIntVolPerf(OntapMetricsContext ctx)
	{
		TableDebug tableDebug = getTableDebug(ctx);
		Map<String, String> volWorkloadPerfToFound = ctx.foundationSummary.getVolumeWorkloadPerfToFound();
		Map<String, String> volKeyToInstanceUuid = ctx.foundationSummary.getVolKeyToInstanceUuid();
		// When there is no previous poll, this set is empty, so every row lacks a compare and no
		// rate-based values are set on that poll.
		ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "workload_volume");
		
		for ( ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "workload_volume") )
		{
			String qosUuid = currentRow.getKey1();
			// getKey1 holds the QoS workload UUID, and the map turns it into an internal volume
			// key; workloads that match no volume are ignored.
			String intVolKey = volWorkloadPerfToFound.get(qosUuid);
			
			if ( intVolKey == null )
			{
				continue;
			}

			ServerInternalVolumeSample intVolSample = ctx.intVolSamples.getCreateSample(intVolKey);
			RowCompare rowCompare = getRowCompare(currentRow, previousRows);
			
			// Rates need two polls, so a row with no matching previous instance is skipped.
			if ( rowCompare.hasNoCompare() )
			{
				continue;
			}
			
			intVolSample.setReadIops(rate(rowCompare, "read_ops").toDouble());
			intVolSample.setWriteIops(rate(rowCompare, "write_ops").toDouble());
			intVolSample.setTotalIops(rate(rowCompare, "ops").toDouble());
			
			// Latency is the change in the latency counter over the change in the op counter,
			// scaled by ONE_ONE_THOUSANDTH. For example, a delta of 50,000 over 100 ops gives 500,
			// reported as 0.5.
			intVolSample.setReadResponseTime(latency(rowCompare, ONE_ONE_THOUSANDTH, "read_latency", "read_ops").toDouble());
			intVolSample.setWriteResponseTime(latency(rowCompare, ONE_ONE_THOUSANDTH, "write_latency", "write_ops").toDouble());
			intVolSample.setTotalResponseTime(latency(rowCompare, ONE_ONE_THOUSANDTH, "latency", "ops").toDouble());
			
			// Byte counters become throughput by scaling their rate by INVERSE_MB.
			intVolSample.setReadThroughput(rate(rowCompare, INVERSE_MB, "read_data").toDouble());
			intVolSample.setWriteThroughput(rate(rowCompare, INVERSE_MB, "write_data").toDouble());
			intVolSample.setTotalThroughput(rate(rowCompare, INVERSE_MB, "total_data").toDouble());
			
			if ( ctx.isSimLegacy() )
			{
				// In the legacy simulator path only used capacity is set, looked up by the QoS
				// UUID rather than by the volume key.
				Capacity usedCapacity = ctx.foundationSummary.getIntVolPerfIdToUsedCapacityMap().get(qosUuid);

				if ( usedCapacity != null )
				{
					intVolSample.setUsedCapacityBytes(usedCapacity.value(Capacity.Unit.BYTE));
				}
			}
			else
			{
				// The instance UUID links the volume key to the current poll's volume inventory;
				// if no volume is found, none of the capacity fields below are set.
				String instanceUuid = volKeyToInstanceUuid.get(intVolKey);
				ZapiVolume zapiVolume = ctx.currentMetrics.getVolumes().get(instanceUuid);
				
				if ( zapiVolume != null )
				{
					boolean isThinProvisioned = OntapVolumeTransformer.isThinProvisioned(ctx, zapiVolume);
					// A thick-provisioned volume reports its full size as used.
					final Long usedBytes = isThinProvisioned ? zapiVolume.getSizeUsed() : zapiVolume.getSize();					
					intVolSample.setUsedCapacityBytes(usedBytes);
					
					final Numeric totalCapacityBytes = Numeric.valueOf(zapiVolume.getSize());
					// Capacity figures use 1024-based GiB, so 2,147,483,648 bytes becomes 2.0.
					intVolSample.setTotalCapacityGib(ByteUnit.GB_1024.convert(totalCapacityBytes, ByteUnit.BYTES).doubleValue());
					
					// Savings percentages are set only when the volume reports them; the byte
					// totals are always converted.
					Integer dedupSavedPercent = zapiVolume.getPercentageDeduplicationSpaceSaved();
					
					if ( dedupSavedPercent != null )
					{
						intVolSample.setDedupSavingsPercent(dedupSavedPercent.doubleValue());
					}
					
					final Numeric dedupSavedBytes = Numeric.valueOf(zapiVolume.getDeduplicationSpaceSaved());
					intVolSample.setDedupSavingsTotal(ByteUnit.GB_1024.convert(dedupSavedBytes, ByteUnit.BYTES).toDouble());
					
					Integer compressionSavedPercent = zapiVolume.getPercentageCompressionSpaceSaved();
					
					if ( compressionSavedPercent != null )
					{
						intVolSample.setCompressionSavingsPercent(compressionSavedPercent.doubleValue());
					}
					
					final Numeric compressionSavedBytes = Numeric.valueOf(zapiVolume.getCompressionSpaceSaved());
					intVolSample.setCompressionSavingsTotal(ByteUnit.GB_1024.convert(compressionSavedBytes, ByteUnit.BYTES).toDouble());
					
					// A missing snapshot reserve counts as 0 bytes.
					long snapshotReservedSizeByte = zapiVolume.getSnapshotReserveSize() != null ? zapiVolume.getSnapshotReserveSize().longValue() : 0;
					long snapshotUsedSizeByte = 0;
					
					// Snapshot usage is taken from the direct byte figure if present, otherwise
					// from the percentage of the reserve used, otherwise 0. For example, 40% of a
					// 1,000,000-byte reserve gives 400,000.
					if ( zapiVolume.getSizeUsedBySnapshots() != null )
					{
						snapshotUsedSizeByte = zapiVolume.getSizeUsedBySnapshots();
					}
					else if ( zapiVolume.getPercentSnapshotReserveUsed() != null )
					{
						snapshotUsedSizeByte = Math.round(zapiVolume.getPercentSnapshotReserveUsed() / 100.0 * snapshotReservedSizeByte);
					}

					// snapshot usage beyond the reserve spills into the active file system
					long afsPhysicalUsed = Math.max(0, zapiVolume.getSizeUsed() - Math.max(0, (snapshotUsedSizeByte - snapshotReservedSizeByte)));
					// With 10 GiB used, 3 GiB of snapshots and a 2 GiB reserve, the 1 GiB overflow
					// is subtracted, giving 9 GiB. If snapshots fit within the reserve, the full
					// used size counts, and the outer max keeps the result at 0 or above.
					Numeric afsPhysicalUsedBytes = Numeric.valueOf(afsPhysicalUsed);
					intVolSample.setAfsPhysicalUsedCount(ByteUnit.GB_1024.convert(afsPhysicalUsedBytes, ByteUnit.BYTES).toDouble());

					ZapiAggregate zapiAggregate = ctx.currentMetrics.getAggregates().get(zapiVolume.getAggregateUuid());
					// Free space is the volume's unused size, capped by the aggregate's free space
					// when the aggregate is known. For example, 5 GiB free in the volume and 3 GiB
					// in the aggregate yields 3 GiB.
					long afsPhysicalAvailable = zapiVolume.getSize() - zapiVolume.getSizeUsed();

					if ( zapiAggregate != null )
					{
						afsPhysicalAvailable = Math.min(afsPhysicalAvailable, zapiAggregate.getSizeTotal() - zapiAggregate.getSizeUsed());
					}

					Numeric afsPhysicalAvailableBytes = Numeric.valueOf(afsPhysicalAvailable);
					intVolSample.setAfsPhysicalAvailableCount(ByteUnit.GB_1024.convert(afsPhysicalAvailableBytes, ByteUnit.BYTES).doubleValue());

					// Logical usage adds the dedup and compression savings back onto physical
					// usage: 9 GiB used plus 2 GiB and 1 GiB saved gives 12 GiB.
					long afsLogicalUsed = afsPhysicalUsed + zapiVolume.getDeduplicationSpaceSaved() + zapiVolume.getCompressionSpaceSaved();
					Numeric afsLogicalUsedBytes = Numeric.valueOf(afsLogicalUsed);
					intVolSample.setAfsLogicalUsedCount(ByteUnit.GB_1024.convert(afsLogicalUsedBytes, ByteUnit.BYTES).doubleValue());

				}
			}

			// Returns at once unless CSV debugging is on.
			debugRow(ctx, tableDebug, intVolKey, rowCompare, intVolSample);
		}
		
		// Persisted only once, after every row has been added.
		TableDebug.persistTableDebug(ctx, tableDebug);
	}
	
	/**
	 * The header order must match the order in which debugRow writes its columns. Each latency
	 * header names its op counter as the denominator.
	 */
	private static TableDebug getTableDebug(OntapMetricsContext ctx)
	{
		TableDebug tableDebug = TableDebug.newTableDebug(ctx.getAcqPackage(), "workload_volume", ctx.getCiTsMs());
		
    	tableDebug.createRateCounterHeaders("read_ops");
    	tableDebug.createRateCounterHeaders("write_ops");
    	tableDebug.createRateCounterHeaders("ops");
		
		tableDebug.createRatioCounterHeaders("read_latency", "read_ops");
		tableDebug.createRatioCounterHeaders("write_latency", "write_ops");
		tableDebug.createRatioCounterHeaders("latency", "ops");
		
		tableDebug.createRateCounterHeaders("read_data");
		tableDebug.createRateCounterHeaders("write_data");
		tableDebug.createRateCounterHeaders("total_data");
		
		return tableDebug;
	}
	
	/**
	 * Rate columns are written first, and the returned op deltas are reused as the denominators of
	 * the latency ratio columns, so these calls must keep their order.
	 */
	private static void debugRow(OntapMetricsContext ctx, TableDebug tableDebug, final String ciKey, RowCompare rowCompare, ServerInternalVolumeSample intVolSample)
	{
		if ( !ctx.isDebugCsv )
		{
			return;
		}
		
		// The volume name is looked up by the row's perf id and may be null if it is not mapped.
		String volName = ctx.foundationSummary.getVolumePerfToName().get(rowCompare.perfId);
		List<String> rowDebug = tableDebug.createRowDebug(volName, ciKey, rowCompare);
		
		Numeric deltaReadOps = tableDebug.debugRateCounter(rowDebug, rowCompare, "read_ops", intVolSample.getReadIops());
		Numeric deltaWriteOps = tableDebug.debugRateCounter(rowDebug, rowCompare, "write_ops", intVolSample.getWriteIops());
		Numeric deltaTotalOps = tableDebug.debugRateCounter(rowDebug, rowCompare, "ops", intVolSample.getTotalIops());
		
		tableDebug.debugRatioCounter(rowDebug, rowCompare, "read_latency", deltaReadOps, ONE_ONE_THOUSANDTH, intVolSample.getReadResponseTime());
		tableDebug.debugRatioCounter(rowDebug, rowCompare, "write_latency", deltaWriteOps, ONE_ONE_THOUSANDTH, intVolSample.getWriteResponseTime());
		tableDebug.debugRatioCounter(rowDebug, rowCompare, "latency", deltaTotalOps, ONE_ONE_THOUSANDTH, intVolSample.getTotalResponseTime());
		
		tableDebug.debugRateCounter(rowDebug, rowCompare, "read_data", INVERSE_MB, intVolSample.getReadThroughput());
		tableDebug.debugRateCounter(rowDebug, rowCompare, "write_data", INVERSE_MB, intVolSample.getWriteThroughput());
		tableDebug.debugRateCounter(rowDebug, rowCompare, "total_data", INVERSE_MB, intVolSample.getTotalThroughput());
	}
}
