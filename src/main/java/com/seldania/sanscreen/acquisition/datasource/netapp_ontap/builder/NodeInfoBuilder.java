/*
 * Builds the cluster's node list from the system-get-node-info-iter API, requesting system name,
 * model, processor count and memory size inside each system-info element. For every record, update
 * creates a node from the cluster, converts the two counts with ParseUtils.parseInteger, and adds
 * the node through addUnique.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNode;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

/**
 * Parse thru node-info and generate node instances.
 */
public class NodeInfoBuilder extends ZapiIterBase<ZapiCluster> {

    static final String SYSTEM_GET_NODE_INFO_ITER = "system-get-node-info-iter";

    /**
     * Package-private with no static entry point, so only other code in this package creates it.
     */
    NodeInfoBuilder(ZapiCluster zapiCluster, ZapiClient zapiClient) {
        super(zapiCluster, zapiClient
                , RequestBuilder.requestBuilder(SYSTEM_GET_NODE_INFO_ITER, zapiClient.getIteratorMaxRecords())
                .desiredAttrs("system-info", "system-name", "system-model", "number-of-processors", "memory-size"));
    }

    @Override
    void update() {
        ZapiNode node = parent.newNode();
        node.setName(getVal("system-name"));
        node.setModel(getVal("system-model"));
        node.setNumCpus(ParseUtils.parseInteger(getVal("number-of-processors")));
        node.setMemSize(ParseUtils.parseInteger(getVal("memory-size")));
        parent.getNodes().addUnique(node);
    }
}
