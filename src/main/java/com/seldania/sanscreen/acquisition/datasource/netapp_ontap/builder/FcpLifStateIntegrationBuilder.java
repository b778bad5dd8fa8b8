/*
 * Reuses FcpInterfaceBuilder's iteration with a wider request that adds current node, current
 * port, port address and relative port id, and overrides update to store them. Unlike the parent's
 * update, this one adds each interface without the duplicate check.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiFcpInterface;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

/**
 * Requests interface state information for FCP interfaces.
 */
public class FcpLifStateIntegrationBuilder extends FcpInterfaceBuilder {

    // Integration API constants
    public static final String CURRENT_NODE = "current-node";
    public static final String CURRENT_PORT = "current-port";
    public static final String PORT_ADDRESS = "port-address";
    public static final String REL_PORT_ID = "relative-port-id";

    public FcpLifStateIntegrationBuilder(PerfContext perfContext) {
        // Cluster and client come from the PerfContext, and the request is passed to the parent's
        // constructor that accepts a RequestBuilder.
        super(perfContext.cluster, perfContext.client,
                RequestBuilder.requestBuilder(FCP_INTERFACE_GET_ITER, perfContext.client.getIteratorMaxRecords())
                        .desiredAttrs(FCP_INTERFACE_INFO, CURRENT_NODE, CURRENT_PORT, INTERFACE_NAME, NODE_NAME, PORT_ADDRESS, PORT_NAME, REL_PORT_ID,
                                VSERVER));
    }

    /** {@inheritDoc} */
    @Override
    void update() {
        ZapiFcpInterface fcpIface = parent.newFcpLif();
        fcpIface.setCurrentNode(getVal(CURRENT_NODE));
        fcpIface.setCurrentPort(getVal(CURRENT_PORT));
        fcpIface.setInterfaceName(getVal(INTERFACE_NAME));
        fcpIface.setNode(getVal(NODE_NAME));
        // Port address and relative port id arrive as text and are converted with
        // ParseUtils.parseLong.
        fcpIface.setPortAddress(ParseUtils.parseLong(getVal(PORT_ADDRESS)));
        fcpIface.setPortName(getVal(PORT_NAME));
        fcpIface.setRelPortId(ParseUtils.parseLong(getVal(REL_PORT_ID)));
        fcpIface.setVServer(getVal(VSERVER));
        parent.getFcpLifs().addUnique(fcpIface);
    }
}
