/*
 * Identifies one object by a numeric id paired with an ObjectType; the pair together defines
 * equality and the hash, so instances can serve as keys in hash-based collections, and only the id
 * can change after construction.
 */
package com.seldania.sanscreen.server.interfaces.data.annotation;

import com.soltevo.oci.platform.common.ServerConstant;
import com.seldania.sanscreen.types.ObjectType;

import java.io.Serializable;

/**
 * Reference to an object given its table, and obj id.
 */
public class ObjectReference implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private Long objId;

    private ObjectType objectType;

    /**
     * Leaves both fields null; only code inside this class can call it.
     */
    private ObjectReference() {}

    /**
     * Constructor
     * 
     * @param tableObjId
     * @param objectType
     */
    public ObjectReference(final Long tableObjId, final ObjectType objectType) {
        this.objId = tableObjId;
        this.objectType = objectType;
    }

    /**
     * Get the object type
     * 
     * @return object type
     */
    public ObjectType getObjectType() {
        return objectType;
    }

    /**
     * Get the objId
     * 
     * @return objId
     */
    public Long getObjId() {
        return objId;
    }

    public void setObjId(final Long objId) {
        // A null argument is replaced by ServerConstant.LONG_NULL_ID, so the setter never stores
        // null.
        this.objId = (objId == null) ? ServerConstant.LONG_NULL_ID : objId;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Compares exact runtime classes rather than using instanceof, so a subclass instance
        // never equals a plain ObjectReference.
        if ((o == null) || (this.getClass() != o.getClass())) return false;

        final ObjectReference that = (ObjectReference) o;

        // Both fields of this instance are dereferenced here and in hashCode, so each must be
        // non-null when either method is called.
        if (!this.objId.equals(that.objId)) return false;
        if (!this.objectType.equals(that.objectType)) return false;

        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        int result;
        result = this.objId.hashCode();
        // Example: objId 5 hashes to 5, so the result is 29 * 5 = 145 plus the type's hash.
        result = (29 * result) + this.objectType.hashCode();
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#clone()
     */
    @Override
    public ObjectReference clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy that shares the same Long and ObjectType references;
        // Cloneable on the class keeps this call from throwing.
        return (ObjectReference) super.clone();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ObjectReference{");
        sb.append("objId=").append(this.objId);
        sb.append(", objectType=").append(this.objectType);
        sb.append('}');
        return sb.toString();
    }
}
