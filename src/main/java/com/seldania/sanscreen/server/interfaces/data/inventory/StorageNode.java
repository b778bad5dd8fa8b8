package com.seldania.sanscreen.server.interfaces.data.inventory;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

/**
 * A node (controller) of a storage.
 */
public class StorageNode extends HistoryObject {

    private static final long serialVersionUID = 1L;

    public StorageNode() {
    }
}
