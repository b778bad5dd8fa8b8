/*
 * Converts hostadapter performance rows into measurement records tagged with the node and adapter
 * name. When it can, it enriches each record with adapter properties from the current inventory
 * snapshot. Current and previous rows are paired through getRowCompare, and rows without a
 * comparison are skipped. The read/write byte and operation counters become rates. Inventory
 * lookups use a key built from node name and adapter name.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAdapter;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAdapters;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiXmlNode;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;

public class HostAdapterTransformer extends OntapPerfTransformerBase {

	public static final String HOST_ADAPTER_NAME = "host_adapter_name";
	public static final String NODE_WWN = "node_wwn";
	public static final String PORT_WWN = "port_wwn";

	public static DatalakePayload transformHostAdapters(OntapIntegrationContext ctx) {

		String objectName = "hostadapter";

		DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), objectName, ctx.ciTsMs);

		ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, objectName);

		// The adapter inventory comes from the current snapshot only and is read once. Every row
		// then looks up its adapter by key.
		ZapiAdapters adapters = ctx.currentMetrics.getAdapters();

		for (ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, objectName)) {

			RowCompare rowCompare = getRowCompare(currentRow, previousRows);

			if (rowCompare.hasNoCompare())
				continue;

			String hostAdapterName = currentRow.getName();
			// node_name feeds both the node tags and the adapter key below, so both use the same
			// node for a row.
			String nodeName = rowCompare.getValueOrEmpty("node_name");

			OntapMeasurementRecord record = OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
					.addNodeTagsByName(ctx, nodeName)
					.addTag(HOST_ADAPTER_NAME, hostAdapterName)
					.addField("bytes_read", rate(rowCompare, "bytes_read"))
					.addField("bytes_written", rate(rowCompare, "bytes_written"))
					.addField("total_reads", rate(rowCompare, "total_reads"))
					.addField("total_writes", rate(rowCompare, "total_writes"));

			// Adding adapter properties
			String adapterKey = ZapiXmlNode.buildKey(nodeName, hostAdapterName);
			// The key pairs node name and adapter name, so the same adapter name on two nodes maps
			// to separate inventory entries.
			ZapiAdapter adapter = adapters.get(adapterKey);

			// With no matching adapter, the record is still emitted with its performance fields,
			// node tags and adapter-name tag, just without the property tags.
			if (adapter != null) {

				record
						.addTag("adapter-type", adapter.getType())
						.addTag("model", adapter.getModel())
						.addTag(NODE_WWN, adapter.getNodeWwn())
						.addTag(PORT_WWN, adapter.getPortWwn())
						.addTag("base-wwn", adapter.getBaseWwn())
						.addTag("link-rate", valOrEmpty(adapter.getLinkRate()))
						.addTag("hardware-rev", adapter.getHardwareRev())
						.addTag("firmware-rev", adapter.getFirmwareRev())
						.addTag("enabled", valOrEmpty(adapter.getEnabled()))
						.addTag("redundant", valOrEmpty(adapter.getRedundant()))
						.addTag("state", adapter.getState());

			}

		}

		return payload;

	}

}
