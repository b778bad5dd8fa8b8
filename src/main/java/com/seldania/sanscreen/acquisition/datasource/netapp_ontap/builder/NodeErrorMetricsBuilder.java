/*
 * A narrower node-detail collector that asks system-node-get-iter only for the node UUID, the
 * health flag and the failed fan and power-supply counts. It reuses the parent's attribute-name
 * constants and its three-argument constructor, and takes the cluster and client from a
 * PerfContext. Its update override fills only those four fields before adding the object to the
 * cluster's node details with addUnique.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNodeDetail;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

/**
 * Parse thru iterator and generate node-detail data instances.
 * This class is a subset of NodeDetailBuilder with the health metrics we need.
 */
public class NodeErrorMetricsBuilder extends NodeDetailBuilder {
    /**
     * Holds the class's simple name as a string constant.
     */
    static final String NODE_ERROR_METRICS_BUILDER  = "NodeErrorMetricsBuilder";

    public NodeErrorMetricsBuilder(PerfContext perfContext ) {
        super(perfContext.cluster, perfContext.client
                , RequestBuilder.requestBuilder(SYSTEM_NODE_GET_ITER, perfContext.client.getIteratorMaxRecords())
                        .desiredAttrs(NODE_DETAILS_INFO,
                                NODE_UUID,
                                IS_NODE_HEALTHY,
                                ENV_FAILED_FAN_COUNT,
                                ENV_FAILED_PS_COUNT));
    }

    @Override
    void update() {
        // This update never sets fields that are not requested here, such as node name, model or
        // serial number.
        ZapiNodeDetail nodeDetail = parent.newNodeDetail();
        nodeDetail.setUuid(getVal(NODE_UUID));
        nodeDetail.setHealthy(ParseUtils.parseBoolean(getVal(IS_NODE_HEALTHY)));
        nodeDetail.setEnvFailedFanCount(ParseUtils.parseLong(getVal(ENV_FAILED_FAN_COUNT)));
        nodeDetail.setEnvFailedPowerSupplyCount(ParseUtils.parseLong(getVal(ENV_FAILED_PS_COUNT)));
        parent.getNodeDetails().addUnique(nodeDetail);
    }
}
