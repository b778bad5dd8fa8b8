/*
 * Requests vserver peer relationships through vserver-peer-get-iter and adds one ZapiVServerPeer
 * per record to the parent cluster, carrying the local vserver, peer vserver and peer cluster
 * names.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVServerPeer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;

public class VServerPeerBuilder extends ZapiIterBase<ZapiCluster> {
    static final String VSERVER_PEER_GET_ITER = "vserver-peer-get-iter";

    VServerPeerBuilder(ZapiCluster parent, ZapiClient client) {
        super(parent, client,
            RequestBuilder.requestBuilder(VSERVER_PEER_GET_ITER, client.getIteratorMaxRecords())
                        .desiredAttrs("vserver-peer-info",
                                "peer-cluster",
                                "peer-vserver",
                                "vserver")
                );
    }

    /**
     * Reads the three requested fields as raw strings and adds the peer through addUnique on the
     * cluster's peer collection.
     */
    @Override
    void update() {
        ZapiVServerPeer vServerPeer = parent.newVServerPeer();
        vServerPeer.setPeerCluster(getVal("peer-cluster"));
        vServerPeer.setPeerVServer(getVal("peer-vserver"));
        vServerPeer.setvServer(getVal("vserver"));
        parent.getvServerPeers().addUnique(vServerPeer);
    }

}
