/*
 * Fills a storage pool sample for each aggregate mapped to a foundation key, then adds performance
 * from three sources. The first pass writes capacity, compaction savings and a failed-disk count
 * per aggregate. Disk constituent performance is then handled by OntapDiskTransformer, and native
 * aggregate counters become rates in the native storage pool samples. Finally the inherited
 * transform rolls ctx.diskSamples up into ctx.storagePoolSamples using the pool-to-disk map. With
 * debug CSV on, each native aggregate row also goes to a debug table whose header order must match
 * the row writer's column order.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAggregate;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiDisk;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.performance.ByteUnit;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerDiskSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStoragePoolDiskSample;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.StoragePoolDiskTransformer;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class OntapAggregateTransformer
extends StoragePoolDiskTransformer<ServerDiskSample, ServerStoragePoolDiskSample> {

	
	public static void transformDisksToStoragePoolPerf(final OntapMetricsContext ctx) {
    	Map<String, String> aggrPerfToFound = ctx.foundationSummary.getAggrPerfToFound();

    	for(ZapiAggregate aggr : ctx.currentMetrics.getAggregates()) {
    		
    		final String aggrUuid = aggr.getUuid();
    		// Aggregates absent from the perf-to-foundation map are skipped and get no sample.
    		final String foundKey = aggrPerfToFound.get(aggrUuid);
    		if(foundKey == null) {
    			continue;
    		}
    		
    		/**
    		 * Count failed disks.
    		 */
    		Set<String> diskInPool = ctx.foundationSummary.getStoragePoolKeyToDiskUids().get(foundKey);
    		long failedDiskCount = 0;
    		// A disk counts as failed only when its flag is TRUE; a UID missing from the current
    		// disks, or a null flag, adds 0. For example, pool UIDs a, b and c, with a failed, b
    		// null and c unknown, give a count of 1.
    		for(String diskUuid : diskInPool) {
        		ZapiDisk disk = ctx.currentMetrics.getDisks().get(diskUuid);
        		Boolean diskFailed = null;
        		if(disk != null) {
        			diskFailed = disk.getFailed();
        		}
        		failedDiskCount += Boolean.TRUE.equals(diskFailed) ? 1 : 0;
    		}
    		
    		ServerStoragePoolDiskSample storagePoolSample = ctx.storagePoolSamples.getCreateSample(foundKey);
    		Long sizeTotalLong = aggr.getSizeTotal();
    		// A null capacity leaves its field untouched, while a present one is converted from
    		// bytes to GB_1024 units.
    		if(sizeTotalLong != null) {
    			Double sizeTotalBytes = new Double(sizeTotalLong.longValue());
    			storagePoolSample.setTotalCapacityGib(ByteUnit.GB_1024.convert(sizeTotalBytes, ByteUnit.BYTE));
    		}
    		Long sizeUsedLong = aggr.getSizeUsed();
    		if(sizeUsedLong != null) {
    			Double sizeUsedBytes = new Double(sizeUsedLong.longValue());
    			storagePoolSample.setUsedCapacityGib(ByteUnit.GB_1024.convert(sizeUsedBytes, ByteUnit.BYTE));
    		}
    		Long compactionSavedBytes = aggr.getCompactionSpaceSaved();
    		// Unlike capacity, both compaction fields are always set, to null when the aggregate
    		// reports no value.
    		Double compactionSavedGb = compactionSavedBytes == null 
    				? null
    				: ByteUnit.GB_1024.convert(compactionSavedBytes.doubleValue(), ByteUnit.BYTE);
    		
    		Integer compactionSavedPercentInt = aggr.getCompactionSpaceSavedPercent();
    		Double compactionSavedPercentDoub = compactionSavedPercentInt == null 
    				? null
    				: compactionSavedPercentInt.doubleValue();
    		
    		storagePoolSample.setCompactionSavingsGib(compactionSavedGb);
    		storagePoolSample.setCompactionSavingsPercent(compactionSavedPercentDoub);
    		storagePoolSample.setFailedDiskCount(failedDiskCount);
    	}
    		
		// transform aggregate constituent performance in disks 
	    OntapDiskTransformer.transformDiskConstituentPerf(ctx);
		
		// transform native aggregate performance 
	    transformAggrPerfToCsv(ctx);

	    // transform disk samples to storage pool samples
    	Map<String, Set<String>> storagePoolKeyToDiskUids = ctx.foundationSummary.getStoragePoolKeyToDiskUids();
    	// The inherited transform gets the disk samples, the pool-key-to-disk-UID map, and the
    	// same ctx.storagePoolSamples that the loop above already filled with capacity and failure
    	// data.
    	new OntapAggregateTransformer()
    		.transform(
    				ctx.diskSamples, 
    				storagePoolKeyToDiskUids, 
    				ctx.storagePoolSamples);
    }
    
	/**
	 * Writes read, write and total IOPS and read and write throughput per aggregate into
	 * ctx.nativeStoragePoolSamples, each a rate over the current and previous poll of the
	 * aggregate counters.
	 */
	public static void transformAggrPerfToCsv(final OntapMetricsContext ctx) {
		OntapPerfTransformerBase.TableDebug tableDebug = getNativeAggrTableDebug(ctx);
		
		ZapiPerfObjectInstances previousRows = OntapPerfTransformerBase.getRowsOrEmpty(ctx.previousMetrics, "aggregate");
		// Without previous rows no rate can be formed, so the method returns before any sample is
		// touched and without persisting the debug table.
		if (previousRows.isEmpty()) {
			return;
		}

		Map<String, String> aggrPerfToFound = ctx.foundationSummary.getAggrPerfToFound();
    	for (ZapiPerfObjectInstance currentRow : OntapPerfTransformerBase.getRowsOrEmpty(ctx.currentMetrics, "aggregate")) {
    		OntapPerfTransformerBase.RowCompare rowCompare = OntapPerfTransformerBase.getRowCompare(currentRow, previousRows);
    		if (rowCompare.hasNoCompare()) {
    			continue;
    		}
    		// The row's first key is looked up as the aggregate UUID in the perf-to-foundation
    		// map.
    		final String aggrUuid = currentRow.getKey1();
    		final String foundKey = aggrPerfToFound.get(aggrUuid);
    		if(foundKey == null) {
    			continue;
    		}
    		
    		ServerStoragePoolDiskSample aggrSample = ctx.nativeStoragePoolSamples.getCreateSample(foundKey);
    		// Read IOPS pass both user_reads and cp_reads to one rate call, matching the summed
    		// deltas the debug row shows; writes use user_writes alone.
    		aggrSample.setReadIops(OntapPerfTransformerBase.rate(rowCompare, "user_reads", "cp_reads").toDouble());
    		aggrSample.setWriteIops(OntapPerfTransformerBase.rate(rowCompare, "user_writes").toDouble());
    		aggrSample.setTotalIops(OntapPerfTransformerBase.rate(rowCompare, "total_transfers").toDouble());

    		// Throughput passes BLOCK_SIZE_MB as a factor on the block counters, and reads again
    		// combine user and cp blocks.
    		aggrSample.setReadThroughput(OntapPerfTransformerBase.rate(rowCompare, OntapPerfTransformerBase.BLOCK_SIZE_MB, "user_read_blocks", "cp_read_blocks").toDouble());
    		aggrSample.setWriteThroughput(OntapPerfTransformerBase.rate(rowCompare, OntapPerfTransformerBase.BLOCK_SIZE_MB, "user_write_blocks").toDouble());

    		debugNativeAggrTableRow(ctx, tableDebug, rowCompare, aggrSample);
    	}
    	
    	OntapPerfTransformerBase.TableDebug.persistTableDebug(ctx, tableDebug);
	}

	/**
	 * Returns null when debug CSV is off, which makes debugNativeAggrTableRow do nothing. Headers
	 * are created in the order the row writer appends columns: read IOPS group, user_writes,
	 * total_transfers, read_blocks group, user_write_blocks. Reordering one side without the other
	 * misaligns the CSV columns.
	 */
	private static OntapPerfTransformerBase.TableDebug getNativeAggrTableDebug(OntapMetricsContext ctx) {
		if (!ctx.isDebugCsv) {
			return null;
		}
		OntapPerfTransformerBase.TableDebug tableDebug = OntapPerfTransformerBase.TableDebug.newTableDebug(ctx.getAcqPackage(), "aggregate", ctx.getCiTsMs());
		tableDebug.createSumOfRateCountersHeaders(ServerDiskSample.READ_IOPS.getName(), "user_reads", "cp_reads");
		tableDebug.createRateCounterHeaders("user_writes");
		tableDebug.createRateCounterHeaders("total_transfers");
		
		tableDebug.createSumOfRateCountersHeaders("read_blocks", OntapPerfTransformerBase.BLOCK_SIZE_MB, "user_read_blocks", "cp_read_blocks");
		tableDebug.createRateCounterHeaders("user_write_blocks");
		return tableDebug;
	}

	private static void debugNativeAggrTableRow(OntapMetricsContext ctx, OntapPerfTransformerBase.TableDebug tableDebug, OntapPerfTransformerBase.RowCompare rowCompare, ServerStoragePoolDiskSample aggrSample) {
		if (tableDebug == null) {
			return;
		}
		// perfId is used as the aggregate UUID for both lookups, and when no name is known the
		// foundation key becomes the row label.
		Map<String, String> aggrUuidToName = ctx.foundationSummary.getAggrUuidToName();
		Map<String, String> aggrPerfToFound = ctx.foundationSummary.getAggrPerfToFound();
		String foundKey = aggrPerfToFound.get(rowCompare.perfId);
		String aggrName = aggrUuidToName.getOrDefault(rowCompare.perfId, foundKey);
		List<String> rowDebug = tableDebug.createRowDebug(aggrName, foundKey, rowCompare);
		// For each summed group the row gets each operand's delta, an empty column, the summed
		// delta and the sample value, mirroring the sum-of-rate-counter headers.
		Numeric deltaUserReads = tableDebug.debugOperandDelta(rowDebug, rowCompare, "user_reads");
		Numeric deltaCpReads = tableDebug.debugOperandDelta(rowDebug, rowCompare, "cp_reads");
		Numeric deltaReads = deltaUserReads.add(deltaCpReads, true);
		rowDebug.add("");
		rowDebug.add(String.valueOf(deltaReads.toDouble()));
		rowDebug.add(String.valueOf(aggrSample.getReadIops()));

		tableDebug.debugRateCounter(rowDebug, rowCompare, "user_writes", aggrSample.getWriteIops());
		tableDebug.debugRateCounter(rowDebug, rowCompare, "total_transfers", aggrSample.getTotalIops());

		Numeric deltaUserReadBlocks = tableDebug.debugOperandDelta(rowDebug, rowCompare, "user_read_blocks");
		Numeric deltaCpReadBlocks = tableDebug.debugOperandDelta(rowDebug, rowCompare, "cp_read_blocks");
		Numeric deltaReadsBlocks = deltaUserReadBlocks.add(deltaCpReadBlocks, true);
		rowDebug.add("");
		rowDebug.add(String.valueOf(deltaReadsBlocks.toDouble()));
		// The block size is written between the summed block delta and the computed read
		// throughput.
		rowDebug.add(String.valueOf(OntapPerfTransformerBase.BLOCK_SIZE_MB));
		rowDebug.add(String.valueOf(aggrSample.getReadThroughput()));
		tableDebug.debugRateCounter(rowDebug, rowCompare, "user_write_blocks", OntapPerfTransformerBase.BLOCK_SIZE_MB, aggrSample.getWriteThroughput());
	}

}
