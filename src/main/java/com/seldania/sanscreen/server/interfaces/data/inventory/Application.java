/*
 * Declares an inventory application as a history object that adds nothing to its inherited state.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

/**
 * An application of the inventory.
 */
public class Application extends HistoryObject {

    private static final long serialVersionUID = 1L;

    public Application() {
    }
}
