/*
 * Lists network ports with the paged net-port-get-iter request, asking only for port, node,
 * operational speed and duplex. Each record becomes one ZapiNetPort appended to the cluster's net
 * ports.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNetPort;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;

public class NetPortBuilder extends ZapiIterBase<ZapiCluster> {
    public static final String NET_PORT_GET_ITER = "net-port-get-iter";
    public static final String NET_PORT_INFO = "net-port-info";
    public static final String PORT = "port";
    public static final String NODE = "node";
    public static final String OPERATIONAL_SPEED = "operational-speed";
    public static final String OPERATIONAL_DUPLEX = "operational-duplex";

    NetPortBuilder(ZapiCluster parent, ZapiClient client) {
        this(parent, client,
                RequestBuilder.requestBuilder(NET_PORT_GET_ITER, client.getIteratorMaxRecords())
                        .desiredAttrs(NET_PORT_INFO, PORT, NODE, OPERATIONAL_SPEED, OPERATIONAL_DUPLEX));
    }

    /**
     * Lets a subclass supply its own request.
     */
    protected NetPortBuilder(ZapiCluster parent, ZapiClient client, RequestBuilder requestbuilder) {
        super(parent, client, requestbuilder);
    }

    @Override
    void update() {
        ZapiNetPort netPort = parent.newNetPort();

        netPort.setPort(getVal(PORT));
        netPort.setNode(getVal(NODE));
        netPort.setOperSpeed(getVal(OPERATIONAL_SPEED));
        netPort.setOperDuplex(getVal(OPERATIONAL_DUPLEX));

        // Uses add rather than addUnique, so each record is appended as returned.
        this.parent.getNetPorts().add(netPort);
    }

}
