/*
 * Declares a group of iSCSI network portals as a history object with no fields beyond those
 * inherited.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory.iscsi;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

/**
 * An iSCSI network portal group.
 */
public class IscsiNetworkPortalGroup extends HistoryObject {

    private static final long serialVersionUID = 1L;

    public IscsiNetworkPortalGroup() {
    }
}
