package com.seldania.sanscreen.server.interfaces.data.inventory.nas;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

/**
 * A NAS share of a storage.
 */
public class Share extends HistoryObject {

    private static final long serialVersionUID = 1L;

    public Share() {
    }
}
