/*
 * Builds the "namespace" datalake payload from the namespace:constituent performance rows of the
 * current and previous passes, with one record per row that getRowCompare can pair, holding total
 * latency, throughput and IOPS. Node and SVM tags are looked up by the row's UUID counters,
 * whereas LunTransformer looks them up by name.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;

public class NamespaceConstituentTransformer extends OntapPerfTransformerBase {

	public static final String NAMESPACE_PATH = "namespace_path";

	public static final String TOTAL_LATENCY = "total_latency";
	public static final String TOTAL_THROUGHPUT = "total_throughput";
	public static final String TOTAL_IOPS = "total_iops";

	/**
	 * Names the payload only; the rows themselves are read from the namespace:constituent object.
	 */
	private static final String NAMESPACE_MONITOR_NAME = "namespace";

	public static DatalakePayload transformNamespaces(OntapIntegrationContext ctx) {
		DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), NAMESPACE_MONITOR_NAME, ctx.ciTsMs);
		ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "namespace:constituent");

		for (ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "namespace:constituent")) {
			RowCompare rowCompare = getRowCompare(currentRow, previousRows);
			if (rowCompare.hasNoCompare()) continue;

			// The chain's result is not stored, so the record reaches the output only through the
			// payload it was created with.
			OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
					.addNodeTagsByUuid(ctx, rowCompare.getValue("node_uuid"))
					.addSvmTagsByUuid(ctx, rowCompare.getValue("vserver_uuid"))
					.addTag(NAMESPACE_PATH, currentRow.getName())
					.addField(TOTAL_LATENCY, latency(rowCompare, "avg_latency", "total_ops"))
					.addField(TOTAL_THROUGHPUT, rate(rowCompare, "total_data"))
					.addField(TOTAL_IOPS, rate(rowCompare, "total_ops"));
		}
		return payload;
	}
}
