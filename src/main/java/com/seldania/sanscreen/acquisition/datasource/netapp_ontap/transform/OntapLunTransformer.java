/*
 * Turns per-LUN performance counters from two successive cluster snapshots into volume performance
 * samples keyed by inventory volume name. transformToVolumePerf walks the current "lun" rows and
 * maps each perf id to a volume through the foundation summary. It then diffs the row against the
 * matching previous row and fills IOPS, latency, throughput, partial-block ratio and capacity on
 * the sample held in the shared context. When CSV debugging is on, getTableDebug builds the column
 * headers first, debugRow appends one row per sample in the same column order, and the table is
 * persisted once after the loop.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiLun;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.performance.math.ByteUnit;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerVolumeSample;
import com.seldania.util.Capacity;

import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class OntapLunTransformer extends OntapPerfTransformerBase {

	private static final Logger LOG = LogManager.getLogger(OntapLunTransformer.class);

	public static void transformToVolumePerf(OntapMetricsContext ctx) {

		TableDebug debug = getTableDebug(ctx);
		// Read once before the loop so that getRowCompare can match each current row against it.
		ZapiPerfObjectInstances prevInstances = getRowsOrEmpty(ctx.previousMetrics, "lun");

		for (ZapiPerfObjectInstance currInstance : getRowsOrEmpty(ctx.currentMetrics, "lun")) {
			String lunPerfId = currInstance.getKey1();
			String volName = ctx.foundationSummary.getLunPerfUUIDToOdataVolumeName().get(lunPerfId);

			// A LUN with no inventory volume is logged at debug level and produces no values.
			if (volName == null) {
				LOG.debug(String.format("Failed to correlate lun perf id %s to inventory", lunPerfId));
				continue;
			}

			// The sample is created before the comparison check, so a volume whose row has no
			// previous counterpart is still registered in volumeSamples, without values from this
			// pass.
			ServerVolumeSample volSample = ctx.volumeSamples.getCreateSample(volName);
			RowCompare rowCompare = getRowCompare(currInstance, prevInstances);

			if (rowCompare.hasNoCompare()) {
				continue;
			}

			volSample.setReadIOPs(rate(rowCompare, "read_ops").toDouble());
			volSample.setWriteIOPs(rate(rowCompare, "write_ops").toDouble());
			volSample.setTotalIops(rate(rowCompare, "total_ops").toDouble());

			// Chooses the unit factor handed to latency. Clusters at or below 9.6 use ONE and
			// later ones use ONE_ONE_THOUSANDTH. The choice depends only on the current snapshot,
			// not on the previous one.
			Numeric latencyUnit = ctx.currentMetrics.lessThanOrEqual("9.6") ? Numeric.ONE : ONE_ONE_THOUSANDTH;
			volSample.setReadResponseTime(latency(rowCompare, latencyUnit, "avg_read_latency", "read_ops").toDouble());
			volSample.setWriteResponseTime(latency(rowCompare, latencyUnit, "avg_write_latency", "write_ops").toDouble());
			volSample.setTotalResponseTime(latency(rowCompare, latencyUnit, "avg_latency", "total_ops").toDouble());

			volSample.setReadThroughput(rate(rowCompare, INVERSE_MB, "read_data").toDouble());
			volSample.setWriteThroughput(rate(rowCompare, INVERSE_MB, "write_data").toDouble());

			// pb ratio
			Numeric readPbRatio = numericOrZero(ratio(rowCompare, Numeric.ONE_HUNDRED, "read_partial_blocks", "read_ops"));
			Numeric writePbRatio = numericOrZero(ratio(rowCompare, Numeric.ONE_HUNDRED, "write_partial_blocks", "write_ops"));
			// The reported ratio is the larger of the read and write percentages, capped at 100.
			// For example, read 40 and write 130 give 100, while read 40 and write 25 give 40.
			volSample.setPartialBlocksRatio(Math.min(100D,
					Math.max(readPbRatio.toDouble(), writePbRatio.toDouble())));

			// Non-legacy clusters take used bytes and total size from the ZAPI LUN, reached
			// through a second lookup from volume name to ZAPI key. The legacy simulator path sets
			// used capacity only and sets no total capacity.
			if (!ctx.isSimLegacy()) {
				// volume capacity
				String zLunKey = ctx.foundationSummary.getLunOdataVolumeNameToZapiKey().get(volName);
				ZapiLun zapiLun = ctx.currentMetrics.getLuns().get(zLunKey);
				// A volume name with no ZAPI key, or a key absent from getLuns, skips capacity and
				// leaves the performance values already set untouched.
				if (zapiLun != null) {
					Long sizeUsedBytes = zapiLun.getSizeUsed();
					volSample.setUsedCapacityBytes(sizeUsedBytes);
					Numeric sizeBytes = Numeric.valueOf(zapiLun.getSize());
					// Total size is converted to 1024-based gigabytes, so 2147483648 bytes becomes
					// 2.0.
					double sizeG = ByteUnit.GB_1024.convert(sizeBytes, ByteUnit.BYTES).doubleValue();
					volSample.setTotalCapacityGib(sizeG);
				}
			} else {
				// legacy sim: used capacity comes from the foundation summary
				Capacity usedCap = ctx.foundationSummary.getVolNameToUsedCapacity().get(volName);
				if (usedCap != null) {
					volSample.setUsedCapacityBytes(usedCap.value(Capacity.Unit.BYTE));
				}
			}

			debugRow(ctx, debug, rowCompare, volSample);
		}

		// Called once after all rows, with the table that getTableDebug returned for this run.
		TableDebug.persistTableDebug(ctx, debug);
	}

	/**
	 * Returns null when CSV debugging is off, and debugRow checks the same flag before touching
	 * the table. Headers are declared in the order debugRow writes its cells, so the two lists
	 * must change together.
	 */
	private static TableDebug getTableDebug(OntapMetricsContext ctx) {
		if (!ctx.isDebugCsv) {
			return null;
		}
		TableDebug debug = TableDebug.newTableDebug(ctx.getAcqPackage(), "lun", ctx.getCiTsMs());
		debug.createRateCounterHeaders("read_ops");
		debug.createRateCounterHeaders("write_ops");
		debug.createRateCounterHeaders("total_ops");
		debug.createRatioCounterHeaders("avg_read_latency", "read_ops");
		debug.createRatioCounterHeaders("avg_write_latency", "write_ops");
		debug.createRatioCounterHeaders("avg_latency", "total_ops");
		debug.createRateCounterHeaders("read_data");
		debug.createRateCounterHeaders("write_data");
		debug.createRatioCounterHeaders("read_partial_blocks", "read_ops");
		debug.createRatioCounterHeaders("write_partial_blocks", "write_ops");

		return debug;
	}

	/**
	 * Writes one debug row per sample and recovers the volume name from the row's perf id. The
	 * values returned for the op counters are reused as denominators for the latency and
	 * partial-block columns, which is why the op columns are written first.
	 */
	static void debugRow(
			OntapMetricsContext ctx,
			TableDebug table,
			RowCompare rowCompare, ServerVolumeSample volSample) {
		if (!ctx.isDebugCsv) {
			return;
		}

		String volName = ctx.foundationSummary.getLunPerfUUIDToOdataVolumeName().get(rowCompare.perfId);
		List<String> row = table.createRowDebug(volName, volName, rowCompare);
		Numeric readOps = table.debugRateCounter(row, rowCompare, "read_ops", volSample.getReadIops());
		Numeric writeOps = table.debugRateCounter(row, rowCompare, "write_ops", volSample.getWriteIops());
		Numeric totalOps = table.debugRateCounter(row, rowCompare, "total_ops", volSample.getTotalIops());
		table.debugRatioCounter(row, rowCompare, "avg_read_latency", readOps, ONE_ONE_THOUSANDTH, volSample.getReadResponseTime());
		table.debugRatioCounter(row, rowCompare, "avg_write_latency", writeOps, ONE_ONE_THOUSANDTH, volSample.getWriteResponseTime());
		table.debugRatioCounter(row, rowCompare, "avg_latency", totalOps, ONE_ONE_THOUSANDTH, volSample.getWriteResponseTime());

		table.debugRateCounter(row, rowCompare, "read_data", INVERSE_MB, volSample.getReadThroughput());
		table.debugRateCounter(row, rowCompare, "write_data", INVERSE_MB, volSample.getWriteThroughput());

		// pb ratio
		Numeric readPbRatio = numericOrZero(percent(rowCompare, "read_partial_blocks", "read_ops"));
		table.debugRatioCounter(row, rowCompare, "read_partial_blocks", readOps, Numeric.ONE_HUNDRED, readPbRatio.toDouble());

		Numeric writePbRatio = numericOrZero(ratio(rowCompare, Numeric.ONE_HUNDRED, "write_partial_blocks", "write_ops"));
		table.debugRatioCounter(row, rowCompare, "write_partial_blocks", writeOps, Numeric.ONE_HUNDRED, writePbRatio.toDouble());
	}
}
