/*
 * Builds the "nic_common" Datalake payload: one record per network interface row that has a
 * previous sample to compare against. Each record is tagged with its node and interface, and its
 * receive, transmit and error counters are turned into rates. The current collection's net-port
 * inventory is then looked up by node and interface name. When a port is found, the record also
 * gets its configuration tags, its operational speed and a utilization percentage. getUtilization
 * derives that percentage from the transmit and receive rates, the link speed and the duplex mode.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNetPort;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNetPorts;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiXmlNode;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.performance.math.Numerics;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

/**
 * Static-only transformer; the row matching and rate helpers are inherited from
 * OntapPerfTransformerBase.
 */
public class NicCommonTransformer extends OntapPerfTransformerBase {

    public static final String NIC_NAME = "nic_name";
    /**
     * Written from the "total_bytes" counter rather than from a counter of the same name.
     */
    public static final String TOTAL_THROUGHPUT = "total_throughput";
    /**
     * Only set when the net-port lookup succeeds, because it needs the port's speed and duplex.
     */
    public static final String UTILIZATION = "utilization";
    public static final String RX_THROUGHPUT = "rx_throughput";
    public static final String TX_THROUGHPUT = "tx_throughput";

    public static DatalakePayload transformNics(OntapIntegrationContext ctx) {
        // The payload object name "nic_common" matches the counter object read for both the
        // previous and the current rows.
        DatalakePayload payload = new DatalakePayload(ctx.configuration.getCategory(), "nic_common", ctx.ciTsMs);

        // Initialize source instances
        ZapiPerfObjectInstances previousRows = getRowsOrEmpty(ctx.previousMetrics, "nic_common");

        // Fetched once and shared by every row's lookup; keys are built from node name and
        // interface name.
        ZapiNetPorts ports = ctx.currentMetrics.getNetPorts();

        for (ZapiPerfObjectInstance currentRow : getRowsOrEmpty(ctx.currentMetrics, "nic_common")) {
            // Initialize row comparator
            OntapPerfTransformerBase.RowCompare rowCompare = getRowCompare(currentRow, previousRows);
            // Skip if we don't have any compares to calculate
            if (rowCompare.hasNoCompare()) { continue; }

            // Initialize basic data
            String nicName = currentRow.getName();

            // Node name comes from the row's counters, not from the instance name, and drives both
            // the node tags and the port key.
            String nodeName = rowCompare.getValue("node_name");

            // The two rates are held in locals because they feed both the throughput fields and
            // getUtilization.
            Numeric rxBytes = rate(rowCompare, "rx_bytes");
            Numeric txBytes = rate(rowCompare, "tx_bytes");

            OntapMeasurementRecord nicCommonRecord = OntapMeasurementRecord.newMeasurementRecord(ctx, payload)
                        .addNodeTagsByName(ctx, nodeName)

                        .addTag(NIC_NAME, nicName)
                        .addTag("nic_type", rowCompare.getValue("nic_type"))
                        .addTag("link_current_state", rowCompare.getValue("link_current_state"))
                        .addTag("link_duplex", rowCompare.getValue("link_duplex"))
                        .addTag("link_speed", rowCompare.getValue("link_speed"))

                        .addField(RX_THROUGHPUT, rxBytes)
                        .addField("rx_discards", rate(rowCompare, "rx_discards"))
                        .addField("rx_errors", rate(rowCompare, "rx_errors"))
                        .addField("rx_frames", rate(rowCompare, "rx_frames"))

                        .addField(TX_THROUGHPUT, txBytes)
                        .addField("tx_discards", rate(rowCompare, "tx_discards"))
                        .addField("tx_errors", rate(rowCompare, "tx_errors"))
                        .addField("tx_frames", rate(rowCompare, "tx_frames"))

                        .addField(TOTAL_THROUGHPUT, rate(rowCompare, "total_bytes"))
                        .addField("total_errors", rate(rowCompare, "total_errors"))

                        .addField("link_up_to_downs", rate(rowCompare, "link_up_to_downs"));

            // A port is found only when the inventory uses the same buildKey form for the same
            // node and interface; otherwise the record keeps just the performance tags and fields.
            String portKey = ZapiXmlNode.buildKey(nodeName , nicName);
            ZapiNetPort port = ports.get(portKey);
            if (port != null) {
                String operationalDuplex = port.getOperDuplex();
                // The speed arrives as text and is parsed to a Long, which may be null and is then
                // handled in getUtilization.
                Long operationalSpeed = ParseUtils.parseLong(port.getOperSpeed());

                nicCommonRecord
                        .addTag("health-status", port.getHealthStatus())
                        .addTag("ipspace", port.getIpSpace())
                        .addTag("is-administrative-up", valOrEmpty(port.getAdminUp()))
                        .addTag("link-status", port.getLinkStatus())
                        .addTag("mac-address", port.getMacAddress())
                        .addTag("mtu", port.getMtu())
                        .addTag("operational-duplex", operationalDuplex)
                        .addTag("role", port.getRole())

                        .addField("operational-speed", operationalSpeed)
                        .addField(UTILIZATION, getUtilization(operationalDuplex, operationalSpeed, txBytes, rxBytes))
                ;
            }
        }

        return payload;
    }

    /**
     * Utilization is bytes × 8 / (speed in bits per second) × 100. Example: at 1000 Mbps the
     * divisor is 1,000,000,000. For a full-duplex link with tx 50,000,000 and rx 25,000,000, the
     * larger value is used, so the expression is 50,000,000 × 8 / 1,000,000,000 × 100, which is 40
     * in exact arithmetic.
     */
    protected static Numeric getUtilization(String operationalDuplex, Long operationalSpeed, Numeric txBytes, Numeric rxBytes) {
        // Stays UNDEFINED when the speed is null, zero or negative.
        Numeric utilization = Numeric.UNDEFINED;

        if (operationalSpeed != null ) {
            // Speed is reported in Mbps
            long operationalSpeedInBitsPerSec = operationalSpeed * 1_000_000L;
            if (operationalSpeedInBitsPerSec > 0) {
                Numeric totalBytes = Numeric.UNDEFINED;
                // Full duplex sends and receives at once, so the busier direction alone measures
                // the load; any other duplex value shares one channel and uses the sum.
                if (operationalDuplex.equals("full")) {
                    totalBytes = Numerics.max(txBytes, rxBytes);
                } else {
                    totalBytes = Numerics.sum(txBytes, rxBytes);
                }

                // Multiplying by 8 converts bytes to bits before dividing by the bits-per-second
                // speed; the final × 100 turns the ratio into a percentage.
                utilization = totalBytes.multiply(8L).divide(operationalSpeedInBitsPerSec).multiply(100L);
            }
        }

        return utilization;
    }
}
