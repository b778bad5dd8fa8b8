package com.seldania.sanscreen.server.interfaces.data.inventory;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

/**
 * A group of devices of a storage.
 */
public class DeviceGroup extends HistoryObject {

    private static final long serialVersionUID = 1L;

    public DeviceGroup() {
    }
}
