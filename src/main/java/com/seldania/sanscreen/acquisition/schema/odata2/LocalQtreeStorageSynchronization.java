/*
 * Models a synchronization between two qtrees on one storage as a child of a Storage node. The
 * constructor hands the storage and both ids to the parent class, then builds a composite key from
 * the storage's own key and the same two ids, so the key is fixed once construction ends. The
 * nested key class orders, compares and hashes on the same three parts, so sorted and hashed
 * collections of these nodes agree on identity.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

/**
 * This class represents a physical storage sync.
 *
 */
public class LocalQtreeStorageSynchronization extends QtreeStorageSynchronization {

    /**
     * Built once in the constructor and only read afterwards through getKey.
     */
    private final LocalQtreeStorageSynchronizationKey key;

    /**
     * Creates a StorageSynchronization node in the SanScreen XML schema.
     * A StorageSynchronization node represents physical storage sync.
     *
     * @param storage the containing node of this node.
     * @param sourceVol OID of the source of the sync.
     * @param targetVol OID of the target of the sync.
     * @throws SchemaException
     */
    LocalQtreeStorageSynchronization(Storage storage, String sourceVol, String targetVol) throws SchemaException {
        super(storage,sourceVol,targetVol);
        // Runs after the parent constructor and dereferences storage, so a null storage cannot
        // yield a key here.
        this.key = new LocalQtreeStorageSynchronizationKey(storage.getKey(), sourceVol, targetVol);
    }

    /**
     * Narrows the return type to the concrete key class, so callers need no cast; final keeps
     * subclasses from swapping the identity.
     */
    @Override
    public final LocalQtreeStorageSynchronizationKey getKey () {
        return this.key;
    }

    /**
     * Immutable identity of a qtree synchronization: the owning storage's key plus the source and
     * target qtree ids, all fixed at construction.
     */
    public static final class LocalQtreeStorageSynchronizationKey implements Key<LocalQtreeStorageSynchronizationKey> {
        private final Storage.StorageKey storageKey;
        private final String sourceQtreeId;
        private final String targetQtreeId;

        public LocalQtreeStorageSynchronizationKey(Storage.StorageKey storageKey, String sourceQtreeId, String targetQtreeId) {
            this.storageKey = storageKey;
            this.sourceQtreeId = sourceQtreeId;
            this.targetQtreeId = targetQtreeId;
        }

        @Override
        public final int compareTo(LocalQtreeStorageSynchronizationKey o) {
            // Compares storage key first, then source id, then target id; each part is
            // dereferenced, so all three must be non-null to compare.
            int i  = this.getStorageKey().compareTo(o.getStorageKey());
            if ( i!= 0) {
                return i;
            } else {
                // Reached only for the same storage; source "a" against "b" returns a negative
                // value whatever the targets are.
                i = this.getSourceQtreeId().compareTo(o.getSourceQtreeId());
                if(i!=0) {
                    return i;
                } else {
                    return this.getTargetQtreeId().compareTo(o.getTargetQtreeId());
                }
            }
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // The class is final, so this check rejects only null and objects of other types.
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            LocalQtreeStorageSynchronizationKey that = (LocalQtreeStorageSynchronizationKey) o;

            // Each part is compared null-safely: two null parts count as equal, and one null
            // against a non-null part does not.
            if (this.storageKey != null ? !this.storageKey.equals(that.storageKey) : that.storageKey != null) {
                return false; }
            if (this.sourceQtreeId != null ? !this.sourceQtreeId.equals(that.sourceQtreeId) : that.sourceQtreeId != null) {
                return false; }
            if (this.targetQtreeId != null ? !this.targetQtreeId.equals(that.targetQtreeId) : that.targetQtreeId != null) {
                return false; }

            return true;
        }

        @Override
        public final int hashCode() {
            int result = this.storageKey != null ? this.storageKey.hashCode() : 0;
            // A null part contributes 0; with part hashes 1, 2 and 3 the result is 29*(29*1+2)+3 =
            // 902.
            result = 29 * result + (this.sourceQtreeId != null ? this.sourceQtreeId.hashCode() : 0);
            result = 29 * result + (this.targetQtreeId != null ? this.targetQtreeId.hashCode() : 0);
            return result;
        }

        @Override
        public final String toString() {
            // Joins the three parts with ":"; the storage key is dereferenced, while null qtree
            // ids print as "null".
            return this.storageKey.toString() + ":" + this.getSourceQtreeId()+":"+this.getTargetQtreeId();
        }

        public final String getSourceQtreeId() {
            return this.sourceQtreeId;
        }
        public final String getTargetQtreeId() {
            return this.targetQtreeId;
        }
        public final Storage.StorageKey getStorageKey() {
            return this.storageKey;
        }
    }
}
