/*
 * Queries system-node-get-iter and builds one ZapiNodeDetail per node-details-info record, adding
 * it to the parent's node details. It supplies its own request and its own update() in place of
 * NodeDetailBuilder's. The request covers identity, uptime and health, plus system ID, ONTAP
 * version, NVRAM battery status, and failed fan and power supply counts and messages.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNodeDetail;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

/**
 * ZAPI system-node-get-iter API
 *
 */
public class SystemNodeStateIntegrationBuilder extends NodeDetailBuilder {

    public static final String NODE_SYSTEM_ID = "node-system-id";
    public static final String PRODUCT_VERSION = "product-version";
    public static final String NVRAM_BATTERY_STATUS = "nvram-battery-status";
    public static final String ENV_FAILED_FAN_COUNT = "env-failed-fan-count";
    public static final String ENV_FAILED_FAN_MESSAGE = "env-failed-fan-message";
    public static final String ENV_FAILED_PS_COUNT = "env-failed-power-supply-count";
    public static final String ENV_FAILED_PS_MESSAGE = "env-failed-power-supply-message";

    public SystemNodeStateIntegrationBuilder(PerfContext perfContext) {
        // The request is paged by the client's iterator limit and names node-details-info as the
        // record element.
        super(perfContext.cluster, perfContext.client,
                RequestBuilder.requestBuilder("system-node-get-iter", perfContext.client.getIteratorMaxRecords()).desiredAttrs(
                        "node-details-info",
                                "node-uuid", "node", "node-model", "node-serial-number", "node-uptime", "is-node-healthy",
                                NODE_SYSTEM_ID, PRODUCT_VERSION, NVRAM_BATTERY_STATUS,
                                ENV_FAILED_FAN_COUNT, ENV_FAILED_FAN_MESSAGE,
                                ENV_FAILED_PS_COUNT, ENV_FAILED_PS_MESSAGE,
                                "cpu-firmware-release"));
    }

    @Override
    void update() {
        ZapiNodeDetail nodeDetail = parent.newNodeDetail();
        nodeDetail.setUuid(getVal("node-uuid"));
        nodeDetail.setNodeName(getVal("node"));
        nodeDetail.setNodeModel(getVal("node-model"));
        nodeDetail.setNodeSerialNum(getVal("node-serial-number"));
        // ParseUtils parses uptime and the two failure counts to long, and health to boolean; the
        // other fields are copied as strings.
        nodeDetail.setNodeUptime(ParseUtils.parseLong(getVal("node-uptime")));
        nodeDetail.setHealthy(ParseUtils.parseBoolean(getVal("is-node-healthy")));
        nodeDetail.setSystemId(getVal(NODE_SYSTEM_ID));
        nodeDetail.setOntapVersion(getVal(PRODUCT_VERSION));
        nodeDetail.setNvramBatteryStatus(getVal(NVRAM_BATTERY_STATUS));
        nodeDetail.setEnvFailedFanCount(ParseUtils.parseLong(getVal(ENV_FAILED_FAN_COUNT)));
        nodeDetail.setEnvFailedFanMessage(getVal(ENV_FAILED_FAN_MESSAGE));
        nodeDetail.setEnvFailedPowerSupplyCount(ParseUtils.parseLong(getVal(ENV_FAILED_PS_COUNT)));
        nodeDetail.setEnvFailedPowerSupplyMessage(getVal(ENV_FAILED_PS_MESSAGE));
        // The detail is passed to addUnique only after every field is set.
        parent.getNodeDetails().addUnique(nodeDetail);
    }

}
