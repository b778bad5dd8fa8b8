/*
 * Request body for updateApplication, holding the target id and the new description, priority and
 * sharing flag. Unlike the add wrapper it has no name field.
 */
package com.soltevo.sanscreen.server.product.shared.application.interfaces.remote;

import com.seldania.sanscreen.types.Priority;

class UpdateApplicationRequestWrapper {
    Long id;
    String description;
    Priority priority;
    boolean ignoreSharing;

    public UpdateApplicationRequestWrapper() {
    }

    UpdateApplicationRequestWrapper(Long id, String description, Priority priority, boolean ignoreSharing) {
        this.id = id;
        this.description = description;
        this.priority = priority;
        this.ignoreSharing = ignoreSharing;
    }
}
