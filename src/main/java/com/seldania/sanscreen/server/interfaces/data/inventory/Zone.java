/*
 * A bare HistoryObject subtype whose only own member is its no-argument constructor.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

/**
 * A zone of a fabric.
 */
public class Zone extends HistoryObject {

    private static final long serialVersionUID = 1L;

    public Zone() {
    }
}
