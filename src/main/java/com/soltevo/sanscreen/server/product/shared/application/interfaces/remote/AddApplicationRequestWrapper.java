/*
 * Request body for addApplication, holding the four arguments in package-private fields with no
 * accessors. The no-argument constructor leaves the references null and ignoreSharing false.
 */
package com.soltevo.sanscreen.server.product.shared.application.interfaces.remote;

import com.seldania.sanscreen.types.Priority;

class AddApplicationRequestWrapper {
    String name;
    String description;
    Priority priority;
    boolean ignoreSharing;

    public AddApplicationRequestWrapper() {
    }

    AddApplicationRequestWrapper(String name, String description, Priority priority, boolean ignoreSharing) {
        this.name = name;
        this.description = description;
        this.priority = priority;
        this.ignoreSharing = ignoreSharing;
    }
}
