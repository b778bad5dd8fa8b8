package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.server.changes.Change;

/**
 * Class for IVR zone down changes.
 * 
 *
 */
public class IVRZoneDownChange extends Change {

	private static final long serialVersionUID = 1L;

    /**
     * Private, so code outside this class must supply the affected change.
     */
    @SuppressWarnings("unused")
	private IVRZoneDownChange() {
        // empty
    }

    /**
     * Constructor
     * 
     * @param change the change which is affected by the IVR zone down change
     */
    public IVRZoneDownChange(Change change) {
        // Adds no fields; only the class type sets it apart from IVRZoneUpChange.
        super(change);
    }
}
