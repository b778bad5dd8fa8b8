/*
 * Declares a host adapter as a history object with no fields beyond those it inherits.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

/**
 * An adapter (node) of a host.
 */
public class Adapter extends HistoryObject {

    private static final long serialVersionUID = 1L;

    public Adapter() {
    }
}
