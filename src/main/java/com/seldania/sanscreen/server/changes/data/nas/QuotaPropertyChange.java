/*
 * Property change whose name comes from one of five constants: hard and soft file limits, hard and
 * soft capacity limits and a threshold, the last three in MB.
 */
package com.seldania.sanscreen.server.changes.data.nas;

import com.seldania.sanscreen.server.changes.Change;
import com.seldania.sanscreen.server.changes.data.PropertyChange;

public class QuotaPropertyChange extends PropertyChange {
    private static final long serialVersionUID = 1L;

    public enum Property {
        HARD_FILE_LIMIT,
        SOFT_FILE_LIMIT,
        HARD_CAPACITY_LIMIT_MB,
        SOFT_CAPACITY_LIMIT_MB,
        THRESHOLD_MB
    }

    @SuppressWarnings("unused")
    private QuotaPropertyChange() {

    }

    public QuotaPropertyChange(final Property property, final Change mainChange) {
        // A null property throws NullPointerException here, before the superclass constructor
        // runs.
        super(property.name(), mainChange);
    }

}
