package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.server.changes.Change;

/**
 * Class for connectivity down changes. 
 *
 */
public class ConnectivityDownChange extends Change {

	private static final long serialVersionUID = 1L;

    /**
     * Private, so code outside this class must supply the change being wrapped.
     */
    @SuppressWarnings("unused")
	private ConnectivityDownChange() {
        // empty
    }
    
    /**
     * Constructor.
     * 
     * @param change the change which is effected by the connectivity down.
     */
    public ConnectivityDownChange(Change change) {
        // Adds no fields; only the class type sets it apart from other wrappers of the same
        // change.
        super(change);
    }
}
