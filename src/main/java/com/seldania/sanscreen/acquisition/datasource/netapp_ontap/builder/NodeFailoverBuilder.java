/*
 * Reads storage-failover pairings from the cf-get-iter API and records each node together with its
 * failover partner in the cluster model. The request asks for node and partner names at the top of
 * storage-failover-info and also inside its nested sfo-node-info.node-related-info element. update
 * uses the top-level names first and falls back to the nested ones when the top-level node name is
 * empty. The static build runs one pass for a cluster root.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiClusterRoot;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNodeFailover;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import org.apache.commons.lang3.StringUtils;

/**
 * Parses thru storage-failover-info and generate ZapiNodeFailover instances.
 */
public class NodeFailoverBuilder extends ZapiIterBase<ZapiCluster> {

    static final String CF_GET_ITER = "cf-get-iter";

    public static void build(ZapiClusterRoot root, ZapiClient client) throws DataSourceErrorException {
        new NodeFailoverBuilder(root.getCluster(), client).build();
    }

    protected NodeFailoverBuilder(ZapiCluster parent, ZapiClient client) {
        // The second desiredAttrs call adds the nested element as its own attribute group, and its
        // path matches the dotted keys that update reads in its fallback branch.
        super(parent, client, RequestBuilder.requestBuilder(CF_GET_ITER, client.getIteratorMaxRecords())
                .desiredAttrs("storage-failover-info", 
                        "node-name", 
                        "partner-name", 
                        "partner-aggregates")
                .desiredAttrs("storage-failover-info.sfo-node-info.node-related-info",
                        "node",
                        "partner-name")
        );
    }

    @Override
    void update() {
        ZapiNodeFailover nodeFailover = parent.newNodeFailover();
        nodeFailover.setNode(getVal("node-name"));
        nodeFailover.setPartnerName(getVal("partner-name"));
        // StringUtils.isEmpty treats both null and "" as missing. When node-name is missing, both
        // node and partner come from the nested element, so a top-level partner-name is also
        // replaced. For example, with node-name absent and a nested node "n2" with partner "n1",
        // the result is node n2 with partner n1.
        if (StringUtils.isEmpty(nodeFailover.getNode())) {
            nodeFailover.setNode(getVal("sfo-node-info.node-related-info.node"));
            nodeFailover.setPartnerName(getVal("sfo-node-info.node-related-info.partner-name"));
        }
        parent.getNodeFailovers().addUnique(nodeFailover);
    }
}
