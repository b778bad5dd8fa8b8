/*
 * Property change whose name comes from one of seven constants covering allocated capacity in MB,
 * status, dedupe, compression, thin provisioning, protection type and storage pool.
 */
package com.seldania.sanscreen.server.changes.data.nas;

import com.seldania.sanscreen.server.changes.Change;
import com.seldania.sanscreen.server.changes.data.PropertyChange;

public class InternalVolumePropertyChange extends PropertyChange {
    private static final long serialVersionUID = 1L;

    public enum Property {
        TOTAL_ALLOCATED_CAPACITY_MB,
        STATUS,
        DEDUPE_ENABLED,
        COMPRESSION_ENABLED,
        THIN_PROVISIONED,
        PROTECTION_TYPE,
        STORAGE_POOL
    }

    @SuppressWarnings("unused")
    private InternalVolumePropertyChange() {

    }

    public InternalVolumePropertyChange(final Property property, final Change mainChange) {
        // The constant's name and the main change go to PropertyChange; a null property throws
        // NullPointerException before that call.
        super(property.name(), mainChange);
    }

}
