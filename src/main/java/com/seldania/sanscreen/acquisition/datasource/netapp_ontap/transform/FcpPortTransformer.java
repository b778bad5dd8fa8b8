/*
 * Turns the fcp_port counter rows of the current collection into a Datalake payload, one record
 * per port row that pairs with a row from the previous collection. Each direction's throughput
 * combines the plain and nvmf data rates, and total throughput combines the total counters the
 * same way. When the adapter inventory has an entry for the node and port id, its hardware details
 * are added as tags. A utilization percentage is then derived from the adapter's data link rate
 * and the busier direction's throughput.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiFcpAdapter;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiFcpAdapters;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiXmlNode;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.performance.math.Numerics;

import org.apache.commons.lang3.StringUtils;

public class FcpPortTransformer extends OntapPerfTransformerBase {

	public static final String FCP_PORT_NAME = "fcp_port_name";
	public static final String NODE_WWN = "node_wwn";
	public static final String PORT_WWN = "port_wwn";
	public static final String TOTAL_THROUGHPUT = "total_throughput";
	public static final String UTILIZATION = "utilization";

	public static DatalakePayload transformFcpPorts(OntapIntegrationContext ctx) {
		DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), "fcp_port", ctx.ciTsMs);
		ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics,"fcp_port");
		ctx.currentMetrics.getFcpLifs();
		ZapiFcpAdapters fcpAdapters = ctx.currentMetrics.getFcpAdapters();

		for(ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics,"fcp_port")) {
			RowCompare rowCompare = getRowCompare(currentRow, previousRows);
			if(rowCompare.hasNoCompare()) {
				continue;
			}	

			String nodeUuid = rowCompare.getValue("node_uuid");
			String nodeName = rowCompare.getValue("node_name");
			String fcpPortName = currentRow.getName();
			
			Numeric readData = rate(rowCompare,"read_data");
			Numeric nvmfReadData = rate(rowCompare, "nvmf_read_data");
			Numeric totalReadThroughput = Numerics.sumDefined(readData, nvmfReadData);
			
			Numeric writeData = rate(rowCompare, "write_data");
			Numeric nvmfWriteData = rate(rowCompare, "nvmf_write_data");
			Numeric totalWriteThroughput = Numerics.sumDefined(writeData, nvmfWriteData);
			
			// Utilization uses the busier direction, not total_throughput: on an 8 Gbit/s link
			// with 1,000,000,000 bytes/s each way this gives 100, where the total would give 200.
			Numeric maxThroughput = Numerics.max(totalReadThroughput, totalWriteThroughput);
			
			
			Numeric totalData = rate(rowCompare, "total_data");
			Numeric nvmfTotalData = rate(rowCompare, "nvmf_total_data");
			Numeric totalThroughput = Numerics.sumDefined(totalData, nvmfTotalData);
			
			// Node tags are resolved by UUID here, while the adapter key below uses the node name.
			OntapMeasurementRecord fcpPortRecord = OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
					.addNodeTagsByUuid(ctx,nodeUuid)
					.addTag(FCP_PORT_NAME,fcpPortName)
					.addTag("port_id", rowCompare.getValue("port_id"))
					.addField(TOTAL_THROUGHPUT, totalThroughput);

			// The port id is the part of the port name after the first '.'
			String[] nodeAndPortId = StringUtils.split(fcpPortName,'.');
			// The name must contain a dot followed by a port id; for n1.0a the port id is 0a.
			String portId = nodeAndPortId[1];
			String fcpAdapterKey = ZapiXmlNode.buildKey(nodeName, portId);
			// Without an adapter entry the record has no inventory tags and no utilization field.
			ZapiFcpAdapter fcpAdapter = fcpAdapters.get(fcpAdapterKey);
			if(fcpAdapter != null) {
				Long dataLinkRate = fcpAdapter.getDataLinkRate(); // Gbits/sec
				fcpPortRecord.addTag("info-name",fcpAdapter.getInfoName())
				.addTag(NODE_WWN, fcpAdapter.getNodeWwn())
				.addTag(PORT_WWN, fcpAdapter.getPortWwn())
				.addTag("port-address", valOrEmpty(fcpAdapter.getPortAddress()))
				.addTag("hardware-rev",fcpAdapter.getHardwareRev())
				.addTag("firmware-rev",fcpAdapter.getFirmwareRev())
				.addTag("switch-port",fcpAdapter.getSwitchPort())
				.addTag("fabric-name",fcpAdapter.getFabricName())
				.addTag("data-link-rate", valOrEmpty(fcpAdapter.getDataLinkRate()))
				.addTag("speed",fcpAdapter.getSpeed())
				.addTag("max-speed", valOrEmpty(fcpAdapter.getMaxSpeed()))
				.addTag("state", fcpAdapter.getState())
				.addField(UTILIZATION, getFcpPortUtilization(dataLinkRate,maxThroughput));
				
			}
		}
		return payload;
	}
	
	/**
	 * Returns UNDEFINED when the link rate is null or negative and ZERO when it is 0. Otherwise it
	 * returns throughput in bytes per second times 8, divided by the link rate in bits per second,
	 * times 100; for 16 Gbit/s and 1,000,000,000 bytes/s that is 8e9 / 16e9 × 100 = 50.
	 */
	protected static Numeric getFcpPortUtilization(Long dataLinkRate,Numeric throughput) {
		Numeric utilization = Numeric.UNDEFINED;
		if(dataLinkRate != null) {
			long dataLinkRateInBitsPerSec = dataLinkRate * 1_000_000_000L; 
			if(dataLinkRateInBitsPerSec == 0) {
				// If the data link rate is 0, then the max capacity is 0, and any transfer rate must be 0.
				utilization = Numeric.ZERO;
			} else if(dataLinkRateInBitsPerSec > 0) {
				// Throughput is Bytes/sec convert to bits
				utilization = throughput.multiply(8L).divide(dataLinkRateInBitsPerSec).multiply(100L);
			}
		}
		return utilization;
	}
	
}
