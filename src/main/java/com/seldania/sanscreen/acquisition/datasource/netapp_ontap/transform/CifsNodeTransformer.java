/*
 * Builds the "cifs:node" payload: one record per node-level CIFS row that has a previous row to
 * compare with, tagged by node. Op counts and latencies are computed from the paired rows.
 * Connection, session and open-file counts are parsed from raw counter values. Each label of the
 * cifs_op_count array counter becomes a field of its own.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

import java.util.List;

public class CifsNodeTransformer extends OntapPerfTransformerBase {

	public static DatalakePayload transformCifsNodes(OntapIntegrationContext ctx) {
		DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), "cifs:node", ctx.ciTsMs);

		ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "cifs:node");

		// Labels are read once from the current metrics. Their order defines the sub-column index
		// used for each label below.
		List<String> cifsOpsLabels = ctx.currentMetrics.getCounterLabels("cifs:node", "cifs_op_count");

		for (ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "cifs:node")) {
			RowCompare rowCompare = getRowCompare(currentRow, previousRows);
			if (rowCompare.hasNoCompare()) {
				continue;
			}

			// The node is identified by the row name itself, not by a node_name counter. Each
			// latency pairs a latency counter with the op counter of the same kind, for example
			// cifs_read_latency with cifs_read_ops.
			OntapMeasurementRecord cifsNodeRecord = OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
					.addNodeTagsByName(ctx, currentRow.getName())

					.addField("cifs_ops", rate(rowCompare, "cifs_ops"))
					.addField("cifs_read_ops", rate(rowCompare, "cifs_read_ops"))
					.addField("cifs_write_ops", rate(rowCompare, "cifs_write_ops"))
					.addField("cifs_latency", latency(rowCompare, "cifs_latency", "cifs_ops"))
					.addField("cifs_read_latency", latency(rowCompare, "cifs_read_latency", "cifs_read_ops"))
					.addField("cifs_write_latency", latency(rowCompare, "cifs_write_latency", "cifs_write_ops"))

					.addField("connections", ParseUtils.parseLong(rowCompare.getValueOrEmpty("connections")))
					.addField("established_sessions", ParseUtils.parseLong(rowCompare.getValueOrEmpty("established_sessions")))
					.addField("open_files", ParseUtils.parseLong(rowCompare.getValueOrEmpty("open_files")))
					.addField("signed_sessions", ParseUtils.parseLong(rowCompare.getValueOrEmpty("signed_sessions")))
					;

			// idx tracks the label's position, so the label at position 0 reads sub-column 0 of
			// cifs_op_count, position 1 reads sub-column 1, and so on. The increment sits in
			// finally, so it runs on every pass.
			int idx = 0;
			for (String cifsOpLabel : cifsOpsLabels) {
				try {
					cifsNodeRecord.addField(cifsOpLabel, subColRate(rowCompare, "cifs_op_count", idx));
				}
				finally {
					idx++;
				}
			}
		}

		return payload;
	}
}
