/*
 * Identifies an auto-tier policy by the storage id and identifier string that together name it,
 * and binds the key to the AutoTierPolicy class. The fields have no setters, so a key's hash stays
 * fixed after construction.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.AutoTierPolicy;

import java.io.Serializable;

public class AutoTierPolicyKey extends Key<AutoTierPolicy> implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long storageId;
    private String identifier;

    public AutoTierPolicyKey(Long storageId, String identifier) {
        super(AutoTierPolicy.class);

        this.storageId = storageId;
        this.identifier = identifier;
    }

    public Long getStorageId() {
        return storageId;
    }

    public String getIdentifier() {
        return identifier;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        AutoTierPolicyKey that = (AutoTierPolicyKey) o;

        // Both fields are dereferenced without null checks, so equals and hashCode need non-null
        // values from the constructor.
        if(!identifier.equals(that.identifier)) return false;
        if(!storageId.equals(that.storageId)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = storageId.hashCode();
        // For a storage id of 3 the result is 93 plus the hash of the identifier string.
        result = 31 * result + identifier.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "AutoTierPolicyKey{" +
                "storageId=" + storageId +
                ", identifier='" + identifier + '\'' +
                '}';
    }

}
