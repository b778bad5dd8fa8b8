package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.server.changes.Change;

/**
 * Class for IVR zone member up changes.
 * 
 *
 */
public class IVRZoneMemberUpChange extends Change {

	private static final long serialVersionUID = 1L;

    /**
     * Private, so code outside this class must supply the affected change.
     */
    @SuppressWarnings("unused")
	private IVRZoneMemberUpChange() {
        // empty
    }

    /**
     * Constructor
     * 
     * @param change the change which is affected by the IVR zone member up change
     */
    public IVRZoneMemberUpChange(Change change) {
        // Adds no fields; only the class type sets it apart from IVRZoneMemberDownChange.
        super(change);
    }
}
