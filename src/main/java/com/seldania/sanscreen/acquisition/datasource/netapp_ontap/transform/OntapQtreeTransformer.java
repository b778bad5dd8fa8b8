/*
 * Turns qtree performance counters from two cluster snapshots into total-IOPS samples keyed by the
 * inventory qtree key. Each current "qtree" row is filtered, mapped to a foundation key and
 * compared with its previous row. It is then given the combined rate of the CIFS, internal and NFS
 * op counters. An optional debug table records the per-counter deltas beside the result and is
 * persisted after the loop.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.NetAppOntapDataSource;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerQtreeSample;

import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OntapQtreeTransformer extends OntapPerfTransformerBase {
	private static final Logger LOG = LogManager.getLogger(OntapQtreeTransformer.class);

	public static void transformToQtreePerf(OntapMetricsContext ctx) {

		TableDebug debug = getTableDebug(ctx);
		Map<String, String> qtreeKeyToFoundationKey = ctx.foundationSummary.getQtreePerfToFound();
		ZapiPerfObjectInstances prevInstances = getRowsOrEmpty(ctx.previousMetrics, "qtree");

		for (ZapiPerfObjectInstance currInstance : getRowsOrEmpty(ctx.currentMetrics, "qtree")) {
			String key1 = currInstance.getKey1();
			// skip perf keys ending in ":0"
			if (key1.endsWith(":0")) continue;

			// Rows whose perf key the foundation summary cannot map are logged with the
			// acquisition package context and skipped.
			String ciKey = qtreeKeyToFoundationKey.get(key1);
			if (ciKey == null) {
				LOG.debug(NetAppOntapDataSource.buildLogMessage(ctx.acqPackage, "qtree performance missing key for " + key1));
				continue;
			}

			// Created before the comparison check, so a row with no previous counterpart still
			// leaves a sample in qtreeSamples.
			ServerQtreeSample qtreeSample = ctx.qtreeSamples.getCreateSample(ciKey);
			RowCompare rowCompare = getRowCompare(currInstance, prevInstances);

			if (rowCompare.hasNoCompare()) {
				continue;
			}

			// Only total IOPS is set. The three counters are combined into one rate, matching the
			// sum-of-rates header built by getTableDebug.
			qtreeSample.setTotalIops(rate(rowCompare, "cifs_ops", "internal_ops", "nfs_ops").toDouble());
			debugRow(ctx, debug, ciKey, rowCompare, qtreeSample);
		}

		TableDebug.persistTableDebug(ctx, debug);

	}

	private static TableDebug getTableDebug(OntapMetricsContext ctx) {
		if (!ctx.isDebugCsv) {
			return null;
		}
		TableDebug debug = TableDebug.newTableDebug(ctx.getAcqPackage(), "qtree", ctx.getCiTsMs());
		debug.createSumOfRateCountersHeaders(
				ServerQtreeSample.TOTAL_IOPS.getName(),
				"cifs_ops",
				"internal_ops",
				"nfs_ops");
		return debug;
	}

	/**
	 * Emits the three raw deltas, a blank separator, their sum and the sample's IOPS, in the
	 * column order of the sum-of-rates header. For deltas 10, 5 and 85, the sum cell reads 100.0
	 * and the last cell holds the rate stored on the sample.
	 */
	private static void debugRow(
			OntapMetricsContext ctx,
			TableDebug table,
			String ciKey,
			RowCompare rowCompare,
			ServerQtreeSample qtreeSample) {
		if (!ctx.isDebugCsv) {
			return;
		}

		List<String> row = table.createRowDebug(ciKey, rowCompare);
		Numeric cifsDelta = table.debugOperandDelta(row, rowCompare, "cifs_ops");
		Numeric internalDelta = table.debugOperandDelta(row, rowCompare, "internal_ops");
		Numeric nfsDelta = table.debugOperandDelta(row, rowCompare, "nfs_ops");

		// empty column before the sum
		row.add("");
		// add sum & rate to the end of the line
		Numeric rateAccum = cifsDelta.add(internalDelta, true).add(nfsDelta, true);
		row.add(String.valueOf(rateAccum.toDouble()));
		row.add(String.valueOf(qtreeSample.getTotalIops()));
	}

}
