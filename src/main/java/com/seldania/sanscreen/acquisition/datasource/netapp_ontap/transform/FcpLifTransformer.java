/*
 * Turns the fcp_lif counter rows of the current collection into a Datalake payload, one record per
 * LIF row that pairs with a row of the previous collection. Counter rates and per-operation
 * latencies come from the base class helpers. Node tags are found by the row's node_name and SVM
 * tags by its vserver_uuid. The record is then enriched from inventory along one of two paths:
 * with an SVM name, from the FCP LIF inventory keyed by SVM and LIF name; otherwise from the FCP
 * adapter inventory keyed by node name and the port id taken from the LIF name.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiFcpAdapter;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiFcpAdapters;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiFcpInterface;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiFcpLifs;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiXmlNode;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;

import org.apache.commons.lang3.StringUtils;

public class FcpLifTransformer extends OntapPerfTransformerBase {

	/**
	 * Tag and field names written into the records; NODE_WWN and PORT_WWN carry different WWNs
	 * depending on which inventory path filled them.
	 */
	public static final String FCP_LIF_NAME = "fcp_lif_name";
	public static final String NODE_WWN = "node_wwn";
	public static final String PORT_WWN = "port_wwn";
	public static final String TOTAL_THROUGHPUT = "total_throughput";
	public static final String READ_THROUGHPUT = "read_throughput";
	public static final String WRITE_THROUGHPUT = "write_throughput";

	public static DatalakePayload transformFcpLifs(OntapIntegrationContext ctx) {
		DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), "fcp_lif", ctx.ciTsMs);
		ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "fcp_lif");
		ZapiFcpLifs fcpLifs = ctx.currentMetrics.getFcpLifs();
		ZapiFcpAdapters fcpAdapters = ctx.currentMetrics.getFcpAdapters();

		for(ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "fcp_lif")) {
			RowCompare rowCompare = getRowCompare(currentRow, previousRows);
			if(rowCompare.hasNoCompare()) {
				continue;
			}

			
			String lifName = currentRow.getName();
			// The SVM UUID drives the SVM tags, while the SVM name decides the inventory path
			// below and forms part of the LIF key.
			String svmUuid = rowCompare.getValue("vserver_uuid");
			String svmName = rowCompare.getValue("vserver_name");

			
			String nodeName = rowCompare.getValue("node_name");
			
			OntapMeasurementRecord fcpLifRecord = OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
					.addNodeTagsByName(ctx,nodeName)
					.addSvmTagsByUuid(ctx,svmUuid)
					.addTag(FCP_LIF_NAME,lifName)
					.addTag("port_id",rowCompare.getValue("port_id"))
					.addField("read_ops", rate(rowCompare, "read_ops"))
					.addField("write_ops", rate(rowCompare, "write_ops"))
					.addField("other_ops", rate(rowCompare, "other_ops"))
					.addField("total_ops", rate(rowCompare, "total_ops"))
					.addField("read_throughput", rate(rowCompare, "read_data"))
					.addField(WRITE_THROUGHPUT, rate(rowCompare, "write_data"))
					.addField(TOTAL_THROUGHPUT, rate(rowCompare, "total_data"))
					.addField("avg_read_latency", latency(rowCompare, "avg_read_latency", "read_ops"))
					.addField("avg_write_latency", latency(rowCompare, "avg_write_latency", "write_ops"))
					.addField("avg_other_latency", latency(rowCompare, "avg_other_latency", "other_ops"))
					.addField("avg_latency", latency(rowCompare, "avg_latency", "total_ops"));

			if(StringUtils.isNotEmpty(svmName)) {
				String fcpLifKey = ZapiXmlNode.buildKey(svmName,lifName);
				ZapiFcpInterface fcpLif = fcpLifs.get(fcpLifKey);
				// With no matching LIF inventory entry the record keeps only its counter data and
				// gets no WWN tags.
				if(fcpLif != null) {
					// WWNs of the LIF itself
					fcpLifRecord
					.addTag("current-node", fcpLif.getCurrentNode())
					.addTag("current-port", fcpLif.getCurrentPort())
					.addTag("port-address", valOrEmpty(fcpLif.getPortAddress()))
					.addTag("relative-port-id", valOrEmpty(fcpLif.getRelPortId()))
					.addTag(NODE_WWN,fcpLif.getNode())
					.addTag(PORT_WWN, fcpLif.getPortName());
				}
			} else {
				// For a LIF name such as n1.0a the split gives n1 and 0a, and 0a is the port id; a
				// name without a dot yields no port id, so no adapter is looked up and no tags are
				// added.
				String[] nodeAndPort = StringUtils.split(lifName,'.');
				String portId = nodeAndPort.length > 1 ? nodeAndPort[1] : null;
				String fcpAdapterKey = portId != null ? ZapiXmlNode.buildKey(nodeName, portId) : null;
				ZapiFcpAdapter fcpAdapter = fcpAdapterKey != null ? fcpAdapters.get(fcpAdapterKey) : null;
				if(fcpAdapter != null) {
					// WWNs of the adapter hardware
					fcpLifRecord.addTag("info-name", fcpAdapter.getInfoName())
					.addTag(NODE_WWN, fcpAdapter.getNodeWwn())
					.addTag(PORT_WWN, fcpAdapter.getPortWwn())
					.addTag("port-address", valOrEmpty(fcpAdapter.getPortAddress()))
					.addTag("hardware-rev", fcpAdapter.getHardwareRev())
					.addTag("firmware-rev", fcpAdapter.getFirmwareRev())
					.addTag("switch-port",fcpAdapter.getSwitchPort())
					.addTag("fabric-name",fcpAdapter.getFabricName())
					.addTag("data-link-rate", valOrEmpty(fcpAdapter.getDataLinkRate()))
					.addTag("speed",fcpAdapter.getSpeed())
					.addTag("max-speed", valOrEmpty(fcpAdapter.getMaxSpeed()))
					.addTag("state",fcpAdapter.getState());
				}
			}
		}
		return payload;
	}
}
