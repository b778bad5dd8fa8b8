/*
 * Serializable key of an analytics entry: an object type and id pair with value equality, so it
 * can key maps and sets.
 */
package com.soltevo.oci.performance.analytics.prelert;

import com.seldania.sanscreen.types.ObjectType;

import java.io.Serializable;

/**
 * The inventory object an analytics entry is about, given by its object type and id. Two entries
 * are equal when they are about the same object.
 */
public class BaseObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private ObjectType objectType;
    private long objectId;

    /**
     * Leaves the type null and the id 0; equals and hashCode both accept a null type.
     */
    public BaseObject() {
    }

    public BaseObject(ObjectType objectType, long objectId) {
        this.objectType = objectType;
        this.objectId = objectId;
    }

    public ObjectType getObjectType() {
        return objectType;
    }

    public long getObjectId() {
        return objectId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // BaseObject.
        if (o == null || getClass() != o.getClass()) return false;
        BaseObject that = (BaseObject) o;
        return objectId == that.objectId && objectType == that.objectType;
    }

    @Override
    public int hashCode() {
        // Example: a null type with id 5 hashes to 31 * 0 + 5 = 5.
        return 31 * (objectType != null ? objectType.hashCode() : 0) + Long.hashCode(objectId);
    }
}
