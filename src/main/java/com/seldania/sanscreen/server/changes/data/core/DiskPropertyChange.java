/*
 * Tags an existing Change as a disk property change, recording which disk property changed.
 */
package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.server.changes.Change;
import com.seldania.sanscreen.server.changes.data.PropertyChange;

/**
 * Class for disk property changes.
 * 
 *
 */
public class DiskPropertyChange extends PropertyChange {

    private static final long serialVersionUID = 1L;

    /**
     * Disk property change type.
     */
    public enum Property {
        /**
         * A constant's name() becomes the property string given to PropertyChange, so renaming a
         * constant changes the stored value.
         */
        SPEED, CAPACITY_GB, STATUS, LOCATION, ROLE, VENDOR, MODEL, SERIAL_NUMBER, TYPE, GROUP
    }

    @SuppressWarnings("unused")
    private DiskPropertyChange() {
        // empty
    }

    public DiskPropertyChange(Property property, Change change) {
        super(property.name(), change);
    }
}
