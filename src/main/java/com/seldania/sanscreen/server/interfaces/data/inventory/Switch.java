/*
 * Declares an FC switch as a history object that adds no fields of its own.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

/**
 * An FC switch of the inventory.
 */
public class Switch extends HistoryObject {

    private static final long serialVersionUID = 1L;

    public Switch() {
    }
}
