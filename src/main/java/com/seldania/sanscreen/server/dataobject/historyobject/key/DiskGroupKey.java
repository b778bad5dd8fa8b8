/*
 * Identifies a disk group by its storage id and identifier, and binds the key to the DiskGroup
 * class. Unlike the auto-tier keys, equals and hashCode accept a null in either field. Both fields
 * can also be replaced through setters.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.DiskGroup;

import java.io.Serializable;

public class DiskGroupKey extends Key<DiskGroup> implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long storageId;
    private String identifier;

    public DiskGroupKey(Long storageId, String identifier) {
        super(DiskGroup.class);

        this.storageId = storageId;
        this.identifier = identifier;
    }

    public Long getStorageId() {
        return storageId;
    }

    /**
     * The setters change values that feed hashCode, so a key must not be altered while it is
     * stored in a hash map or set.
     */
    public void setStorageId(Long storageId) {
        this.storageId = storageId;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        DiskGroupKey that = (DiskGroupKey) o;

        if(storageId != null ? !storageId.equals(that.storageId) : that.storageId != null) return false;
        if(identifier != null ? !identifier.equals(that.identifier) : that.identifier != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // A null storage id counts as 0, so a key with only an identifier hashes to that string's
        // own hash.
        int result = storageId != null ? storageId.hashCode() : 0;
        result = 31 * result + (identifier != null ? identifier.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DiskGroup{" +
                "storageId=" + storageId +
                ", identifier='" + identifier + '\'' +
                '}';
    }
}
