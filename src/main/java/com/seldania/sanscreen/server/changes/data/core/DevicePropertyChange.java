package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.server.changes.Change;
import com.seldania.sanscreen.server.changes.data.PropertyChange;

/**
 * Class for changes of device properties.
 * 
 *
 */
public class DevicePropertyChange extends PropertyChange {

	private static final long serialVersionUID = 1L;

    /**
     * Device property change type.
     */
    public enum Property {
        /**
         * Each name() is stored as the property string, so renaming or removing a constant alters
         * what gets recorded.
         */
        DEVICE_ATTRIBUTE_CHANGE, IP_RESOLVED_CHANGE, IP_UNRESOLVED_CHANGE, DEVICE_CONFIGURATION_CHANGE,
        DEVICE_RESOLVED_CHANGE, DEVICE_UNRESOLVED_CHANGE, SWITCH_LEFT_FABRIC, SWITCH_JOINED_FABRIC
    }

    @SuppressWarnings("unused")
	private DevicePropertyChange() {
        // empty    
    }
    
    /**
     * Constructor
     * 
     * @param property the property that is changing
     * @param change the changed property change
     */
    public DevicePropertyChange(Property property, Change change) {
        // A null property throws NullPointerException when name() is called, before the superclass
        // constructor runs.
        super(property.name(), change);
    }

}
