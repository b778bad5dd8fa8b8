package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.server.changes.Change;

/**
 * Class for port up changes.
 * 
 *
 */
public class PortUpChange extends Change {

	private static final long serialVersionUID = 1L;

    /**
     * Private, so code outside this class must supply the affected change.
     */
    @SuppressWarnings("unused")
	private PortUpChange() {
        // empty
    }
    
    /**
     * Constructor.
     * 
     * @param change the change which is affected by the port up change.
     */
    public PortUpChange(Change change) {
        // Wraps an existing change and adds no fields beyond the class type.
        super(change);
    }
}
