/*
 * Collects FC logical interfaces from fcp-interface-get-iter, mapping interface name, node, port
 * name and vserver onto one ZapiFcpInterface per record. A record is skipped when an entry with
 * the same key already exists with the same port name and node. The second constructor lets a
 * subclass pass its own RequestBuilder, and FcpLifStateIntegrationBuilder uses it.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiFcpInterface;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiFcpLifs;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;

import org.apache.commons.lang3.StringUtils;

/**
 * This iterator returns FC configuration and target port information for the controller.
 */
public class FcpInterfaceBuilder extends ZapiIterBase<ZapiCluster> {
    // ZAPI constants
    public static final String FCP_INTERFACE_GET_ITER = "fcp-interface-get-iter";
    public static final String FCP_INTERFACE_INFO = "fcp-interface-info";
    public static final String INTERFACE_NAME = "interface-name";
    public static final String NODE_NAME = "node-name";
    public static final String PORT_NAME = "port-name";

    public static final String VSERVER = "vserver";

    FcpInterfaceBuilder(ZapiCluster parent, ZapiClient client) {
        super(parent, client,
                RequestBuilder.requestBuilder(FCP_INTERFACE_GET_ITER, client.getIteratorMaxRecords())
                        .desiredAttrs(FCP_INTERFACE_INFO, INTERFACE_NAME, NODE_NAME, PORT_NAME, VSERVER));
    }

    FcpInterfaceBuilder(ZapiCluster parent, ZapiClient client, RequestBuilder requestBuilder) {
        super(parent, client, requestBuilder);
    }

    /** {@inheritDoc} */
    @Override
    void update() {
        // The interface is created through parent.newFcpLif but is added only when isDuplicate
        // returns false.
        ZapiFcpInterface fcpIface = parent.newFcpLif();
        fcpIface.setInterfaceName(getVal(INTERFACE_NAME));
        fcpIface.setNode(getVal(NODE_NAME));
        fcpIface.setPortName(getVal(PORT_NAME));
        fcpIface.setVServer(getVal(VSERVER));

        if (!isDuplicate(fcpIface)) { // skip an interface already added with the same key, port and node
            parent.getFcpLifs().addUnique(fcpIface);
        }
    }

    /** Determine if this is an existing Fcp Interface. */
    private boolean isDuplicate(ZapiFcpInterface currentFcpIface) {
        // The key comes from getKey1 on the new interface. If no entry has that key, the interface
        // is not a duplicate.
        String key = currentFcpIface.getKey1();
        ZapiFcpLifs fcpLifs = parent.getFcpLifs();

        if (!fcpLifs.contains(key)) {
            return false;
        }

        ZapiFcpInterface existingFcpIface = fcpLifs.get(key);

        // StringUtils.equals treats two nulls as equal, so entries where both port names or both
        // nodes are missing still match. The same key with a different port or node is not a
        // duplicate and still goes to addUnique.
        return StringUtils.equals(existingFcpIface.getPortName(), currentFcpIface.getPortName())
            && StringUtils.equals(existingFcpIface.getNode(), currentFcpIface.getNode());
    }
}
