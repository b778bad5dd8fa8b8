package com.seldania.sanscreen.server.interfaces.data.inventory;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

/**
 * A member volume of a composite volume.
 */
public class VolumeMember extends HistoryObject {

    private static final long serialVersionUID = 1L;

    public VolumeMember() {
    }
}
