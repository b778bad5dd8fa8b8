/*
 * Produces iscsi_lif measurement records from paired current and previous performance rows,
 * skipping rows without a comparison. Each record gets node and SVM tags from the row's counters,
 * the LIF name tag, rate fields for throughput, operations and errors, and per-operation
 * latencies. The SVM name and LIF name then form the key into the current iSCSI interface
 * inventory. A matching entry adds address, port, enablement and target portal group tags.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiIscsiInterface;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiIscsiInterfaces;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiXmlNode;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;

public class IscsiLifTransformer extends OntapPerfTransformerBase {

	public static final String ISCSI_LIF_NAME = "iscsi_lif_name";
	/**
	 * READ_THROUGHPUT and WRITE_THROUGHPUT name the fields filled from the rates of the read_data
	 * and write_data counters.
	 */
	public static final String READ_THROUGHPUT = "read_throughput";
	public static final String WRITE_THROUGHPUT = "write_throughput";

	public static DatalakePayload transformIscsiLifs(OntapIntegrationContext ctx) {

		String objectName = "iscsi_lif";

		DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), objectName, ctx.ciTsMs);

		ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, objectName);

		// Interface inventory from the current snapshot, looked up once per row by SVM and LIF
		// name.
		ZapiIscsiInterfaces iscsiLifs = ctx.currentMetrics.getIscsiInterfaces();

		for (ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, objectName)) {

			RowCompare rowCompare = getRowCompare(currentRow, previousRows);

			if (rowCompare.hasNoCompare())
				continue;

			String iscsiLifName = currentRow.getName();

			// iscsi lif lookup key is built from the vserver name and the lif name
			String svmName = rowCompare.getValue("vserver_name");

			// Each latency is paired with the operation counter that serves as its base.
			// avg_read_latency uses iscsi_read_ops, avg_write_latency uses iscsi_write_ops,
			// avg_other_latency uses iscsi_other_ops, and avg_latency uses cmd_transfered.
			OntapMeasurementRecord record = OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
					.addNodeTagsByName(ctx, rowCompare.getValue("node_name"))
					.addSvmTagsByName(ctx, svmName)
					.addTag(ISCSI_LIF_NAME, iscsiLifName)
					.addField("protocol_errors", rate(rowCompare, "protocol_errors"))
					.addField(READ_THROUGHPUT, rate(rowCompare, "read_data"))
					.addField(WRITE_THROUGHPUT, rate(rowCompare, "write_data"))
					.addField("iscsi_read_ops", rate(rowCompare, "iscsi_read_ops"))
					.addField("iscsi_write_ops", rate(rowCompare, "iscsi_write_ops"))
					.addField("iscsi_other_ops", rate(rowCompare, "iscsi_other_ops"))
					.addField("cmd_transfered", rate(rowCompare, "cmd_transfered"))
					.addField("avg_read_latency", latency(rowCompare, "avg_read_latency", "iscsi_read_ops"))
					.addField("avg_write_latency", latency(rowCompare, "avg_write_latency", "iscsi_write_ops"))
					.addField("avg_other_latency", latency(rowCompare, "avg_other_latency", "iscsi_other_ops"))
					.addField("avg_latency", latency(rowCompare, "avg_latency", "cmd_transfered"));

			// Adding iscsi lif properties
			String iscsiLifKey = ZapiXmlNode.buildKey(svmName, iscsiLifName);
			// The key uses the same vserver_name value that was used for the SVM tags, so tag and
			// property lookups refer to one SVM.
			ZapiIscsiInterface iscsiLif = iscsiLifs.get(iscsiLifKey);

			// Without an inventory match, the record keeps its performance fields and node, SVM
			// and LIF tags and gets no property tags.
			if (iscsiLif != null) {
				record
						.addTag("current-node", iscsiLif.getCurrentNode())
						.addTag("current-port", iscsiLif.getCurrentPort())
						.addTag("ip-address", iscsiLif.getIpAddress())
						.addTag("ip-port", iscsiLif.getIpPort())
						.addTag("is-interface-enabled", valOrEmpty(iscsiLif.getInterfaceEnabled()))
						.addTag("relative-port-id", valOrEmpty(iscsiLif.getRelativePortId()))
						.addTag("tpgroup-name", valOrEmpty(iscsiLif.getTpGroupName()))
						.addTag("tpgroup-tag", valOrEmpty(iscsiLif.getTpGroupTag()));

			}

		}

		return payload;

	}

}
