package com.seldania.sanscreen.server.interfaces.data.inventory;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

/**
 * A controller (node) of a storage, tape or generic device.
 */
public class Controller extends HistoryObject {

    private static final long serialVersionUID = 1L;

    public Controller() {
    }
}
