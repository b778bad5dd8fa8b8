/*
 * Declares a storage auto-tiering policy as a history object with no fields beyond the inherited
 * ones.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

/**
 * An auto-tiering policy of a storage.
 */
public class AutoTierPolicy extends HistoryObject {

    private static final long serialVersionUID = 1L;

    public AutoTierPolicy() {
    }
}
