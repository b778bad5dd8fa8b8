/*
 * Property change whose name comes from one of five constants covering security style, status,
 * oplocks and the hard and soft quota capacity limits in MB.
 */
package com.seldania.sanscreen.server.changes.data.nas;

import com.seldania.sanscreen.server.changes.Change;
import com.seldania.sanscreen.server.changes.data.PropertyChange;

public class QtreePropertyChange extends PropertyChange {
    private static final long serialVersionUID = 1L;

    public enum Property {
        SECURITY_STYLE,
        STATUS,
        OPLOCKS,
        QUOTA_HARD_CAPACITY_LIMIT_MB,
        QUOTA_SOFT_CAPACITY_LIMIT_MB
    }

    @SuppressWarnings("unused")
    private QtreePropertyChange() {

    }

    public QtreePropertyChange(final Property property, final Change mainChange) {
        // A null property throws NullPointerException here, before the superclass constructor
        // runs.
        super(property.name(), mainChange);
    }

}
