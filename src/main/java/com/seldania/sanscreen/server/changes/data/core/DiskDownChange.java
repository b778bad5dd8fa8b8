package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.server.changes.Change;

/**
 * Class for disk down changes.
 * 
 *
 */
public class DiskDownChange extends Change {

	private static final long serialVersionUID = 1L;

    /**
     * Private, so code outside this class must supply the affected change.
     */
    @SuppressWarnings("unused")
	private DiskDownChange() {
        // empty
    }
    
    /**
     * Constructor.
     * 
     * @param change the change which is affected by the delete disk change
     */
    public DiskDownChange(Change change) {
        // Adds no fields; only the class type sets it apart from DiskUpChange.
        super(change);
    }
}
