/*
 * Identifies a VolumeStorageSynchronization record by a storage id plus the source and target
 * storage identifiers and volumes of the pair. equals and hashCode use all five fields. compareTo
 * orders by storage id, source storage identifier, source volume, target storage identifier, then
 * target volume. The constructor accepts nulls, but the comparison methods dereference the fields
 * they reach, so callers must supply non-null values.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.VolumeStorageSynchronization;

public class VolumeStorageSynchronizationKey extends Key<VolumeStorageSynchronization> {
    private static final long serialVersionUID = 1L;
    /**
     * These fields are not final, but no method here reassigns them after construction, so a key's
     * hash stays fixed while it sits in a hash-based collection.
     */
    private String            sourceStorageIdentifier;
    private String            sourceVolume;
    private String            targetStorageIdentifier;
    private String            targetVolume;
    private Long              storageId;


    public VolumeStorageSynchronizationKey(Long storageId,
                                           String sourceStorageIdentifier,
                                           String sourceVolume,
                                           String targetStorageIdentifier,
                                           String targetVolume) {
        super(VolumeStorageSynchronization.class);
        this.storageId = storageId;
        this.sourceStorageIdentifier = sourceStorageIdentifier;
        this.sourceVolume = sourceVolume;
        this.targetStorageIdentifier = targetStorageIdentifier;
        this.targetVolume = targetVolume;
    }

    public String getSourceStorageIdentifier() {
        return this.sourceStorageIdentifier;
    }

    public String getSourceVolume() {
        return this.sourceVolume;
    }

    public String getTargetStorageIdentifier() {
        return this.targetStorageIdentifier;
    }

    public String getTargetVolume() {
        return this.targetVolume;
    }

    /**
     * The cast means o must be a VolumeStorageSynchronizationKey. Example: two keys on storage 1
     * with source identifier "S" and source volumes "v1" and "v2" are ordered by source volume,
     * and their target fields are never read.
     */
    public int compareTo(Key o) {
        VolumeStorageSynchronizationKey other = (VolumeStorageSynchronizationKey) o;
        int storageIdCmp = this.storageId.compareTo(other.storageId);
        if (storageIdCmp != 0) {
            return storageIdCmp;
        }
        int sourceStorageIdentifierCmp = this.sourceStorageIdentifier.compareTo(other.sourceStorageIdentifier);
        if (sourceStorageIdentifierCmp != 0) {
            return sourceStorageIdentifierCmp;
        }
        int sourceVolumeCmp = this.sourceVolume.compareTo(other.sourceVolume);
        if (sourceVolumeCmp != 0) {
            return sourceVolumeCmp;
        }
        int targetStorageIdentifierCmp = this.targetStorageIdentifier.compareTo(other.targetStorageIdentifier);
        if (targetStorageIdentifierCmp != 0) {
            return targetStorageIdentifierCmp;
        }
        return this.targetVolume.compareTo(other.targetVolume);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VolumeStorageSynchronizationKey)) return false;

        VolumeStorageSynchronizationKey storageSynchronizationKey = (VolumeStorageSynchronizationKey) o;

        // The && chain stops at the first mismatch, so a later field is compared only when every
        // earlier one matched.
        return this.storageId.equals(storageSynchronizationKey.storageId)
                && this.sourceStorageIdentifier.equals(storageSynchronizationKey.sourceStorageIdentifier)
                && this.sourceVolume.equals(storageSynchronizationKey.sourceVolume)
                && this.targetStorageIdentifier.equals(storageSynchronizationKey.targetStorageIdentifier)
                && this.targetVolume.equals(storageSynchronizationKey.targetVolume);

    }

    @Override
    public int hashCode() {
        // storageId is folded in last, so it gets multiplier 1 while sourceStorageIdentifier is
        // scaled by 29^4 = 707281. The int arithmetic wraps on overflow, as Java int arithmetic
        // always does.
        int result = this.sourceStorageIdentifier.hashCode();
        result = 29 * result + this.sourceVolume.hashCode();
        result = 29 * result + this.targetStorageIdentifier.hashCode();
        result = 29 * result + this.targetVolume.hashCode();
        result = 29 * result + this.storageId.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "VolumeStorageSynchronizationKey{" +
                "sourceStorageIdentifier='" + this.sourceStorageIdentifier + '\'' +
                ", sourceVolume='" + this.sourceVolume + '\'' +
                ", targetStorageIdentifier='" + this.targetStorageIdentifier + '\'' +
                ", targetVolume='" + this.targetVolume + '\'' +
                ", storageId=" + this.storageId +
                '}';
    }
}
