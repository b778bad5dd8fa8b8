/*
 * Declares an iSCSI node as a history object that adds no state of its own.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory.iscsi;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

/**
 * An iSCSI node.
 */
public class IscsiNode extends HistoryObject {

    private static final long serialVersionUID = 1L;

    public IscsiNode() {
    }
}
