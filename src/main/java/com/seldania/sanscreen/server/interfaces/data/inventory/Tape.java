/*
 * Declares an inventory tape device as a history object with no fields of its own.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

/**
 * A tape device of the inventory.
 */
public class Tape extends HistoryObject {

    private static final long serialVersionUID = 1L;

    public Tape() {
    }
}
