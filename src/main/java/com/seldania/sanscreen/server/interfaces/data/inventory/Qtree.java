/*
 * Adds no fields or behavior of its own, so a qtree carries only what HistoryObject holds.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

/**
 * A qtree of a storage.
 */
public class Qtree extends HistoryObject {

    private static final long serialVersionUID = 1L;

    public Qtree() {
    }
}
