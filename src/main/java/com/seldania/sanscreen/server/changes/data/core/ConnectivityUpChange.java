package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.server.changes.Change;

/**
 * Class for connectivity up changes. 
 *
 */
public class ConnectivityUpChange extends Change {

	private static final long serialVersionUID = 1L;

    /**
     * Private, so code outside this class must supply the change being wrapped.
     */
    @SuppressWarnings("unused")
	private ConnectivityUpChange() {
        // empty
    }
    
    /**
     * Constructor.
     * 
     * @param change the change which is effected by the connectivity up.
     */
    public ConnectivityUpChange(Change change) {
        // Adds no fields; only the class type sets it apart from ConnectivityDownChange.
        super(change);
    }
}
