/*
 * Marks an existing Change as a device up change by passing it unchanged to the Change(Change)
 * constructor.
 */
package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.server.changes.Change;

/**
 * Class for device up changes.
 * 
 *
 */
public class DeviceUpChange extends Change {

	private static final long serialVersionUID = 1L;

    @SuppressWarnings("unused")
	private DeviceUpChange() {
        // empty
    }
    
	public DeviceUpChange(Change change) {
        super(change);
    }
}
