/*
 * Identifies an InternalVolumeStorageSynchronization history object by a storage id and the
 * identifiers of a source and a target internal volume on that storage. equals compares the three
 * fields and treats two nulls as a match. hashCode combines all three. Getters expose the fields,
 * and no ordering is defined.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.InternalVolumeStorageSynchronization;

public class InternalVolumeStorageSynchronizationKey extends Key<InternalVolumeStorageSynchronization> {
    private static final long serialVersionUID = 1L;

    private String sourceInternalVolumeIdentifier;
    private String targetInternalVolumeIdentifier;
    private Long storageId;

    /**
     * The arguments run storage id, then source, then target, which differs from the field
     * declaration order. None is checked for null here.
     */
    public InternalVolumeStorageSynchronizationKey(Long storageId, String sourceInternalVolumeIdentifier, String targetInternalVolumeIdentifier) {
        super(InternalVolumeStorageSynchronization.class);
        this.storageId = storageId;
        this.sourceInternalVolumeIdentifier = sourceInternalVolumeIdentifier;
        this.targetInternalVolumeIdentifier = targetInternalVolumeIdentifier;
    }

    public String getSourceInternalVolumeIdentifier() {
        return sourceInternalVolumeIdentifier;
    }

    public String getTargetInternalVolumeIdentifier() {
        return targetInternalVolumeIdentifier;
    }

    public Long getStorageId() {
        return storageId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InternalVolumeStorageSynchronizationKey)) {
            return false;
        }

        InternalVolumeStorageSynchronizationKey key = (InternalVolumeStorageSynchronizationKey) obj;
        // Each field check treats two nulls as equal and a null against a non-null as different.
        // For example, (1,null,"t") equals (1,null,"t") but not (1,"s","t").
        if (storageId == null ? key.storageId != null : !storageId.equals(key.storageId)) {
            return false;
        }
        if (sourceInternalVolumeIdentifier == null ? key.sourceInternalVolumeIdentifier != null : !sourceInternalVolumeIdentifier.equals(key.sourceInternalVolumeIdentifier)) {
            return false;
        }
        // Source and target are compared position by position, so swapping them gives a different
        // key: (1,"a","b") does not equal (1,"b","a").
        if (targetInternalVolumeIdentifier == null ? key.targetInternalVolumeIdentifier != null : !targetInternalVolumeIdentifier.equals(key.targetInternalVolumeIdentifier)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The fields fold in as (hash(source) * 29 + hash(target)) * 29 + hash(storageId), so the
        // source-target order affects the hash as well.
        int result = sourceInternalVolumeIdentifier.hashCode();
        result = 29 * result + targetInternalVolumeIdentifier.hashCode();
        result = 29 * result + storageId.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "InternalVolumeStorageSynchronizationKey{" +
                ", sourceInternalVolumeIdentifier='" + sourceInternalVolumeIdentifier + '\'' +
                ", targetInternalVolumeIdentifier='" + targetInternalVolumeIdentifier + '\'' +
                ", storageId=" + storageId +
                '}';
    }
}
