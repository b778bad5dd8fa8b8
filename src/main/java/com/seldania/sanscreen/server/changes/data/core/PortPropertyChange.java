package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.server.changes.Change;
import com.seldania.sanscreen.server.changes.data.PropertyChange;

/**
 * Class for changes of port properties.
 * 
 *
 */
public class PortPropertyChange extends PropertyChange {

	private static final long serialVersionUID = 1L;

    /**
	 * Port property change type.
	 */
    public enum Property {
        /**
         * Each name() is stored as the property string, so renaming a constant alters what gets
         * recorded.
         */
        CLASS_OF_SERVICE, PORT_SPEED, PORT_NUMBER, GBIC_TYPE, SYMBOLIC_NAME
    }

    @SuppressWarnings("unused")
	private PortPropertyChange() {
        // empty    
    }
    
    /**
     * Create a new Port changes.
     * 
     * @param property the property of the change
     * @param change the originating change
     */
    public PortPropertyChange(Property property, Change change) {
        // A null property throws NullPointerException when name() is called.
        super(property.name(), change);
    }
}
