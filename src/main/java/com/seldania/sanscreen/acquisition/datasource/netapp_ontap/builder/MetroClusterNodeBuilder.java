/*
 * Lists MetroCluster nodes with the paged metrocluster-node-get-iter request and records each node
 * with its disaster-recovery partner on the cluster model. Each returned record makes one
 * ZapiMetroclusterNode added with addUnique. A version mismatch whose message contains "Unable to
 * find API: " is treated as expected.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiClusterRoot;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiMetroclusterNode;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

public class MetroClusterNodeBuilder extends ZapiIterBase<ZapiCluster> {
    static final String METROCLUSTER_NODE_GET_ITER = "metrocluster-node-get-iter";

    public static void build(ZapiClusterRoot root, ZapiClient client) throws DataSourceErrorException {
        new MetroClusterNodeBuilder(root.getCluster(), client).build();
    }

    /**
     * Page size comes from the client's iterator maximum; only node-name and dr-partner-node-name
     * are requested under metrocluster-node-info.
     */
    protected MetroClusterNodeBuilder( ZapiCluster parent, ZapiClient client ) {
        super( parent, client,
            RequestBuilder.requestBuilder(METROCLUSTER_NODE_GET_ITER, client.getIteratorMaxRecords())
                .desiredAttrs(
                    "metrocluster-node-info",
                    "node-name",
                    "dr-partner-node-name"));
    }

    /**
     * Returns true only for a VERSION_MISMATCH error whose message contains "Unable to find API:
     * ".
     */
    @Override protected boolean filterDsee(DataSourceErrorException dsee) {
        DataSourceErrorType errorType = dsee.getType();
        String reason = dsee.getMessage();
        if (DataSourceErrorType.VERSION_MISMATCH.equals(errorType) && reason.contains("Unable to find API: "))
        { return true; }
        return false;
    }

    /**
     * Each record creates a node through the cluster and pairs it with its partner name; addUnique
     * is used, so repeated entries are handled by the collection.
     */
    @Override void update() {
        ZapiMetroclusterNode metroclusterNode = parent.newMetroclusterNode();
        metroclusterNode.setNode(getVal("node-name"));
        metroclusterNode.setPartnerNodeName(getVal("dr-partner-node-name"));
        parent.getMetroclusterNodes().addUnique(metroclusterNode);
    }
}
