/*
 * Request body for setApplicationRelationships, holding the DataObject subtype, the object ids and
 * the application ids to add and to remove. The constructor stores the given set references
 * without copying them.
 */
package com.soltevo.sanscreen.server.product.shared.application.interfaces.remote;

import com.seldania.sanscreen.server.interfaces.data.DataObject;

import java.util.Set;

class SetApplicationRelationshipsRequestWrapper {
    /**
     * Tells which DataObject subtype the ids in objectIds belong to.
     */
    Class<? extends DataObject> dataObjectClass;
    Set<Long> objectIds;
    Set<Long> applicationIdsToAdd;
    Set<Long> applicationIdsToRemove;

    public SetApplicationRelationshipsRequestWrapper() {
    }

    SetApplicationRelationshipsRequestWrapper(
            Class<? extends DataObject> dataObjectClass,
            Set<Long> objectIds,
            Set<Long> applicationIdsToAdd,
            Set<Long> applicationIdsToRemove
    ) {
        this.dataObjectClass = dataObjectClass;
        this.objectIds = objectIds;
        this.applicationIdsToAdd = applicationIdsToAdd;
        this.applicationIdsToRemove = applicationIdsToRemove;
    }
}
