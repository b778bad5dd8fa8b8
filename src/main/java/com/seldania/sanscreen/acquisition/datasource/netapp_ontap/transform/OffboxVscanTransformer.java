/*
 * Turns the offbox_vscan performance rows of the current poll into one Datalake payload, pairing
 * each row with its previous-poll row through getRowCompare. Each paired row becomes a measurement
 * record tagged with its node and SVM. The record carries the active connection count plus latency
 * and rate fields derived from the pair.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;

public class OffboxVscanTransformer extends OntapPerfTransformerBase {

	public static DatalakePayload transformOffboxVscans(OntapIntegrationContext ctx) {
		DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), "offbox_vscan", ctx.ciTsMs);

		ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "offbox_vscan");
		for (ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "offbox_vscan")) {
			RowCompare rowCompare = getRowCompare(currentRow, previousRows);
			// Rows whose RowCompare reports no compare yield no record at all, since the latency
			// and rate fields are built from that compare.
			if(rowCompare.hasNoCompare()) {
				continue;
			}

			// The instance name is used as the SVM name, while the node comes from the node_name
			// value, which is empty when absent.
			final String svmName = currentRow.getName();
			OntapMeasurementRecord
				.newMeasurementRecord(ctx, payload)
				.addNodeTagsByName(ctx, rowCompare.getValueOrEmpty("node_name"))
				.addSvmTagsByName(ctx, svmName)
				.addField("connections_active", rowCompare.getNumericValue("connections_active"))
				.addField("dispatch_latency", latency(rowCompare, "dispatch_latency", "dispatch_latency_base"))
				.addField("scan_latency", latency(rowCompare, "scan_latency", "scan_latency_base"))
				.addField("scan_noti_received_rate", rate(rowCompare, "scan_noti_received_rate"))
				.addField("scan_request_dispatched_rate", rate(rowCompare, "scan_request_dispatched_rate"));
		}

		return payload;
    }
}
