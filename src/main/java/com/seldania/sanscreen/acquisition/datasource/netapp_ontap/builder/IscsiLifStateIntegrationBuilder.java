/*
 * Extends the iSCSI interface builder to record where each interface currently runs and what state
 * it is in: current node and port, enabled flag, relative port id and portal group tag. It builds
 * its request from the PerfContext's cluster and client through the parent's request-taking
 * constructor. It overrides update to read all ten requested attributes.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiIscsiInterface;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

public class IscsiLifStateIntegrationBuilder extends IscsiInterfaceBuilder {
  public static final String CURRENT_NODE = "current-node";
  public static final String CURRENT_PORT = "current-port";
  public static final String IS_INTERFACE_ENABLED = "is-interface-enabled";
  public static final String RELATIVE_PORT_ID = "relative-port-id";
  public static final String TPGROUP_TAG = "tpgroup-tag";

  public IscsiLifStateIntegrationBuilder(PerfContext perfContext) {
    // The PerfContext's cluster becomes the parent, so interfaces land in the same cluster object
    // that other builders given this context use.
    super(perfContext.cluster, perfContext.client,
  RequestBuilder.requestBuilder(ISCSI_INTERFACE_GET_ITER, perfContext.client.getIteratorMaxRecords())
      .desiredAttrs(ISCSI_INTERFACE_LIST_ENTRY_INFO,
          CURRENT_NODE, CURRENT_PORT, INTERFACE_NAME, IP_ADDRESS, IP_PORT,
          IS_INTERFACE_ENABLED, RELATIVE_PORT_ID,
          TPGROUP_NAME, TPGROUP_TAG, VSERVER));
  }

  @Override
  void update() {
    ZapiIscsiInterface iscsiInterface = parent.newIscsiInterface();
    iscsiInterface.setCurrentNode(getVal(CURRENT_NODE));
    iscsiInterface.setCurrentPort(getVal(CURRENT_PORT));
    iscsiInterface.setInterfaceName(getVal(INTERFACE_NAME));
    iscsiInterface.setIpAddress(getVal(IP_ADDRESS));
    iscsiInterface.setIpPort(getVal(IP_PORT));
    // The enabled flag and the relative port id arrive as text and are turned into Boolean and
    // Integer by ParseUtils, which decides how missing values come out.
    iscsiInterface.setInterfaceEnabled(ParseUtils.parseBoolean(getVal(IS_INTERFACE_ENABLED)));
    iscsiInterface.setRelativePortId(ParseUtils.parseInteger(getVal(RELATIVE_PORT_ID)));
    iscsiInterface.setTpGroupName(getVal(TPGROUP_NAME));
    iscsiInterface.setTpGroupTag(getVal(TPGROUP_TAG));
    iscsiInterface.setvServer(getVal(VSERVER));
    // The interface goes into the same list that the parent class's update fills, through the same
    // addUnique call.
    parent.getIscsiInterfaces().addUnique(iscsiInterface);
  }
}
