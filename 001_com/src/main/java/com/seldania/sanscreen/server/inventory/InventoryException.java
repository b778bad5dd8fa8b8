package com.seldania.sanscreen.server.inventory;

import com.soltevo.oci.platform.common.interfaces.data.NestedStackTraceException;

/**
 * A failure reading or changing the inventory.
 */
public class InventoryException extends NestedStackTraceException {

    private static final long serialVersionUID = 1L;

    public InventoryException(String message) {
        super(message);
    }

    public InventoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
