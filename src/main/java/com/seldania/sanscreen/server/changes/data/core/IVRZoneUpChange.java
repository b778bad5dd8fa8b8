package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.server.changes.Change;

/**
 * Class for IVR zone up changes.
 * 
 *
 */
public class IVRZoneUpChange extends Change {

	private static final long serialVersionUID = 1L;

    @SuppressWarnings("unused")
	private IVRZoneUpChange() {
        // empty
    }

    /**
     * Constructor
     * 
     * @param change the change which is affected by the IVR zone up change
     */
    public IVRZoneUpChange(Change change) {
        // Adds no fields; only the class type sets it apart from IVRZoneDownChange.
        super(change);
    }
}
