/*
 * Collects per-node details for a cluster from the system-node-get-iter API and adds them to the
 * cluster model. The constructor builds a request that names the node-details-info container and
 * the child attributes wanted, passes the client's iterator record limit, and hands the request
 * and the client to the base class. For each record, update reads the named values, parses the
 * numeric and boolean ones, and adds one node-detail object to the cluster's node-detail
 * collection through addUnique. The static build is the entry point that connects a cluster root
 * to a client.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiClusterRoot;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNodeDetail;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

/**
 * Parse thru iterator and generate node-detail data instances.
 */
public class NodeDetailBuilder extends ZapiIterBase<ZapiCluster> {

    /**
     * API name passed to the request builder. The other constants are attribute names that are
     * both requested here and read back with getVal in update, so renaming a constant changes both
     * sides at once.
     */
    public static final String SYSTEM_NODE_GET_ITER = "system-node-get-iter";
    public static final String NODE_DETAILS_INFO    = "node-details-info";
    public static final String NODE_UUID            = "node-uuid";
    public static final String NODE                 = "node";
    public static final String NODE_MODEL           = "node-model";
    public static final String NODE_SERIAL_NUMBER   = "node-serial-number";
    public static final String NODE_UPTIME          = "node-uptime";
    public static final String CPU_FIRMWARE_RELEASE = "cpu-firmware-release";
    public static final String NODE_OWNER           = "node-owner";
    public static final String IS_NODE_HEALTHY      = "is-node-healthy";
    public static final String ENV_FAILED_FAN_COUNT = "env-failed-fan-count";
    public static final String ENV_FAILED_PS_COUNT  = "env-failed-power-supply-count";

    /**
     * Takes the cluster from the root and runs one build pass over it. Any
     * DataSourceErrorException from that run goes straight to the caller.
     */
    public static void build(ZapiClusterRoot root, ZapiClient client) throws DataSourceErrorException {
        new NodeDetailBuilder(root.getCluster(), client).build();
    }

    /**
     * Delegates to the three-argument constructor, which subclasses such as
     * NodeErrorMetricsBuilder call directly to supply their own request.
     */
    protected NodeDetailBuilder(ZapiCluster zapiCluster, ZapiClient zapiClient) {
        this(zapiCluster, zapiClient
                , RequestBuilder.requestBuilder(SYSTEM_NODE_GET_ITER, zapiClient.getIteratorMaxRecords())
                .desiredAttrs(NODE_DETAILS_INFO,
                        NODE_UUID,
                        NODE,
                        NODE_MODEL,
                        NODE_SERIAL_NUMBER,
                        NODE_UPTIME,
                        CPU_FIRMWARE_RELEASE,
                        NODE_OWNER,
                        IS_NODE_HEALTHY,
                        ENV_FAILED_FAN_COUNT,
                        ENV_FAILED_PS_COUNT));
    }
    /**
     * Package-private, so builders in this package can pass a custom request and still keep this
     * class as their parent type.
     */
    NodeDetailBuilder(ZapiCluster zapiCluster, ZapiClient zapiClient, RequestBuilder requestBuilder) {
        super(zapiCluster, zapiClient, requestBuilder);
    }

    @Override
    void update() {
        // Each record gets a fresh node-detail object created from the cluster, and that object is
        // handed to addUnique at the end.
        ZapiNodeDetail nodeDetail = parent.newNodeDetail();
        nodeDetail.setUuid(getVal(NODE_UUID));
        nodeDetail.setNodeName(getVal(NODE));
        nodeDetail.setNodeModel(getVal(NODE_MODEL));
        nodeDetail.setNodeSerialNum(getVal(NODE_SERIAL_NUMBER));
        // Uptime and the failed fan and power-supply counts arrive as text and are converted with
        // ParseUtils.parseLong. The health flag goes through parseBoolean.
        nodeDetail.setNodeUptime(ParseUtils.parseLong(getVal(NODE_UPTIME)));
        nodeDetail.setHealthy(ParseUtils.parseBoolean(getVal(IS_NODE_HEALTHY)));
        nodeDetail.setEnvFailedFanCount(ParseUtils.parseLong(getVal(ENV_FAILED_FAN_COUNT)));
        nodeDetail.setEnvFailedPowerSupplyCount(ParseUtils.parseLong(getVal(ENV_FAILED_PS_COUNT)));
        parent.getNodeDetails().addUnique(nodeDetail);
    }
}
