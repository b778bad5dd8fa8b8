/*
 * Property change whose only possible property name is PERMISSION, passed with the main change to
 * PropertyChange.
 */
package com.seldania.sanscreen.server.changes.data.nas;

import com.seldania.sanscreen.server.changes.Change;
import com.seldania.sanscreen.server.changes.data.PropertyChange;

public class ShareInitiatorPropertyChange extends PropertyChange {
    private static final long serialVersionUID = 1L;

    public enum Property {
        PERMISSION
    }

    @SuppressWarnings("unused")
    private ShareInitiatorPropertyChange() {

    }

    public ShareInitiatorPropertyChange(Property property, Change mainChange) {
        // A null property throws NullPointerException here, before the superclass constructor
        // runs.
        super(property.name(), mainChange);
    }

}
