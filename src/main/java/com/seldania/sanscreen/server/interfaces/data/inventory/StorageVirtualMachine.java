package com.seldania.sanscreen.server.interfaces.data.inventory;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

/**
 * A storage virtual machine of a storage.
 */
public class StorageVirtualMachine extends HistoryObject {

    private static final long serialVersionUID = 1L;

    public StorageVirtualMachine() {
    }
}
