/*
 * Stands for an inventory device of unknown kind as a history object without fields of its own.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

/**
 * A device of unknown kind in the inventory.
 */
public class Generic extends HistoryObject {

    private static final long serialVersionUID = 1L;

    public Generic() {
    }
}
