/*
 * Collects iSCSI network interfaces with iscsi-interface-get-iter into the parent cluster,
 * creating one interface object for the current entry in update. The public constants name the
 * call and its attributes. IscsiLifStateIntegrationBuilder reuses them, through the second
 * constructor, to request a wider set of attributes.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiIscsiInterface;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;

public class IscsiInterfaceBuilder extends ZapiIterBase<ZapiCluster> {

    /**
     * Public so that subclasses and other code can issue the same call with their own attribute
     * lists.
     */
    public static final String ISCSI_INTERFACE_GET_ITER = "iscsi-interface-get-iter";
    public static final String ISCSI_INTERFACE_LIST_ENTRY_INFO = "iscsi-interface-list-entry-info";
    public static final String INTERFACE_NAME = "interface-name";
    public static final String IP_ADDRESS = "ip-address";
    public static final String IP_PORT = "ip-port";
    public static final String TPGROUP_NAME = "tpgroup-name";
    public static final String VSERVER = "vserver";

    /**
     * Default request: interface name, IP address and port, portal group name and vserver.
     */
    IscsiInterfaceBuilder(ZapiCluster parent, ZapiClient client) {
	super(parent, client, RequestBuilder.requestBuilder(ISCSI_INTERFACE_GET_ITER, client.getIteratorMaxRecords())
		.desiredAttrs(ISCSI_INTERFACE_LIST_ENTRY_INFO, INTERFACE_NAME, IP_ADDRESS, IP_PORT, TPGROUP_NAME,
			VSERVER));
    }

    /**
     * Lets a subclass supply its own request; the update below still reads only the five default
     * attributes.
     */
    IscsiInterfaceBuilder(ZapiCluster parent, ZapiClient client, RequestBuilder requestBuilder) {
	super(parent, client, requestBuilder);
    }

    @Override
    void update() {
	// The keys here are string literals equal to the constants above, so changing a constant does
	// not change the keys this method reads.
	ZapiIscsiInterface iscsiInterface = parent.newIscsiInterface();
	iscsiInterface.setInterfaceName(getVal("interface-name"));
	iscsiInterface.setIpAddress(getVal("ip-address"));
	iscsiInterface.setIpPort(getVal("ip-port"));
	iscsiInterface.setTpGroupName(getVal("tpgroup-name"));
	iscsiInterface.setvServer(getVal("vserver"));
	parent.getIscsiInterfaces().addUnique(iscsiInterface);
    }
}
