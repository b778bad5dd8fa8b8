/*
 * Represents a storage disk as a HistoryObject, adding no state of its own.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

/**
 * A disk of a storage.
 */
public class Disk extends HistoryObject {

    private static final long serialVersionUID = 1L;

    public Disk() {
    }
}
