package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.server.changes.Change;

/**
 * Class for device down changes.
 * 
 *
 */
public class DeviceDownChange extends Change {

	private static final long serialVersionUID = 1L;

    /**
     * Private, so code outside this class must supply the affected change.
     */
    @SuppressWarnings("unused")
	private DeviceDownChange() {
        // empty
    }
    
    /**
     * Constructor.
     * 
     * @param change the change which is affected by the delete device change
     */
    public DeviceDownChange(Change change) {
        // Adds no fields; only the class type sets it apart from DeviceUpChange.
        super(change);
    }
}
