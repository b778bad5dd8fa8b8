/*
 * Declares an FC fabric as a history object that adds no state of its own to what it inherits.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

/**
 * An FC fabric of the inventory.
 */
public class Fabric extends HistoryObject {

    private static final long serialVersionUID = 1L;

    public Fabric() {
    }
}
