package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.server.changes.Change;

/**
 * Class for IVR zone member down changes.
 * 
 *
 */
public class IVRZoneMemberDownChange extends Change {

	private static final long serialVersionUID = 1L;

    /**
     * Private, so code outside this class must supply the affected change.
     */
    @SuppressWarnings("unused")
	private IVRZoneMemberDownChange() {
        // empty
    }

    /**
     * 
     * Constructor
     * 
     * @param change the change which is affected by the IVR zone member down change
     */
    public IVRZoneMemberDownChange(Change change) {
        // Adds no fields; only the class type sets it apart from IVRZoneMemberUpChange.
        super(change);
    }
    
}
