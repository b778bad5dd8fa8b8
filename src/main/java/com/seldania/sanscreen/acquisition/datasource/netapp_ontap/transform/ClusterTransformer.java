/*
 * Produces the "cluster" payload as a single record of cluster-wide IOPS and throughput, summed
 * over the system:node rows that can be compared with the previous sample. addClusterTags is a
 * separate helper. It decorates a given record with the cluster name and with serial number,
 * location and version tags taken from the current metrics.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.performance.math.Numerics;

public class ClusterTransformer extends OntapPerfTransformerBase {
	public final static String CLUSTER_LOCATION = "cluster_location";
	public final static String CLUSTER_SERIAL_NUMBER = "cluster_serial_number";
	public static final String CLUSTER_VERSION = "cluster_version";
	public static final String CLUSTER_VERSION_MAJOR = "cluster_version_major";
	public static final String CLUSTER_VERSION_MINOR = "cluster_version_minor";
	public static final String CLUSTER_VERSION_GENERATION = "cluster_version_generation";
	public static final String TOTAL_IOPS = "total_iops";
	public static final String TOTAL_THROUGHPUT = "total_throughput";

	/**
	 * The major, minor and generation version parts go through valOrEmpty. The name, serial
	 * number, location and version string are passed as they are.
	 */
	public static OntapMeasurementRecord addClusterTags(OntapMeasurementRecord r, OntapIntegrationContext ctx) {
		return r.addTag("cluster-name", ctx.clusterName)
				.addTag(CLUSTER_SERIAL_NUMBER, ctx.currentMetrics.getSerialNumber())
				.addTag(CLUSTER_LOCATION, ctx.currentMetrics.getLocation())
				.addTag(CLUSTER_VERSION, ctx.currentMetrics.getVersion())
				.addTag(CLUSTER_VERSION_MAJOR, valOrEmpty(ctx.currentMetrics.getVersionMajor()))
				.addTag(CLUSTER_VERSION_MINOR, valOrEmpty(ctx.currentMetrics.getVersionMinor()))
				.addTag(CLUSTER_VERSION_GENERATION, valOrEmpty(ctx.currentMetrics.getVersionGeneration()));
	}

	public static DatalakePayload transformCluster(OntapIntegrationContext ctx) {
		DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), "cluster", ctx.ciTsMs);

		// Cluster totals are built from per-node system:node rows, not from a cluster-level
		// object.
		ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "system:node");

		// Both totals start at UNDEFINED. If no row can be compared, the record is still emitted
		// with these starting values.
		Numeric clusterTotalOps = Numeric.UNDEFINED;
		Numeric clusterTotalThroughput = Numeric.UNDEFINED;

		for (ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "system:node")) {
			RowCompare rowCompare = getRowCompare(currentRow, previousRows);
			if (rowCompare.hasNoCompare()) {
				continue;
			}

			Numeric nodeTotalOps = rate(rowCompare, "total_ops");
			// Example: two nodes with total_ops rates of 100 and 250 accumulate through sumDefined
			// to 350. total_data rates accumulate the same way into throughput.
			clusterTotalOps = Numerics.sumDefined(clusterTotalOps, nodeTotalOps);
			Numeric nodeTotalThroughput = rate(rowCompare, "total_data");
			clusterTotalThroughput = Numerics.sumDefined(clusterTotalThroughput, nodeTotalThroughput);
		}

		// The record is built once, after the loop, so the payload holds exactly one cluster
		// record.
		OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
				.addField(TOTAL_IOPS, clusterTotalOps)
				.addField(TOTAL_THROUGHPUT, clusterTotalThroughput
				);

		return payload;
	}
}
