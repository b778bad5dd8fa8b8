/*
 * Models a synchronization between two volumes of one storage, written as an XML element named
 * "StorageSynchronization" under its Storage. The constructor passes the element name and volume
 * ids to the parent, then builds a composite key from the storage's key and the same two ids. On
 * marshalling, the parent's attributes come first, followed by source and target volumes, mode and
 * state (each as text and as enum name) and the technology. The nested key class orders, compares
 * and hashes on storage key, source volume and target volume, so sorted and hashed collections
 * agree on identity.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.io.IOException;
import java.io.Writer;

/**
 * This class represents a physical storage sync.
 *
 */
public class LocalStorageSynchronization extends StorageSynchronization {

    /**
     * Created once in the constructor from the same ids given to the parent, so it always matches
     * the source and target this node reports.
     */
    private final LocalStorageSynchronizationKey key;

    /**
     * Creates a StorageSynchronization node in the SanScreen XML schema.
     * A StorageSynchronization node represents physical storage sync.
     *
     * @param storage the containing node of this node.
     * @param sourceVol OID of the source of the sync.
     * @param targetVol OID of the target of the sync.
     * @throws SchemaException
     */
    LocalStorageSynchronization(Storage storage,String sourceVol, String targetVol) throws SchemaException {
        // The second argument becomes the element name written for this node.
        super(storage,"StorageSynchronization", sourceVol, targetVol);
        this.key = new LocalStorageSynchronizationKey(storage.getKey(), sourceVol, targetVol);
    }

    @Override
    public final LocalStorageSynchronizationKey getKey () {
        return this.key;
    }

    @Override
    protected void marshallAttributes(Writer writer)
        throws  IOException {
        // Calling the parent first puts the inherited attributes ahead of the ones added here in
        // the output.
        super.marshallAttributes(writer);
        addAttribute(writer,"SourceVolume",getSource());
        addAttribute(writer,"TargetVolume",getTarget());
        // Falls back to the enum name when no free-text mode is set: with mode null and enum X,
        // both Mode and ModeEnum are written as "X". The next line calls name() without a null
        // test, so the mode enum must always be set.
        addAttribute(writer,"Mode",(getMode() != null) ? getMode() : getModeEnum().name());
        addAttribute(writer,"ModeEnum",getModeEnum().name());
        // Same fallback as for mode: a null state text is replaced by the state enum's name, and
        // that enum must be non-null.
        addAttribute(writer,"State",(getState() != null) ? getState() : getStateEnum().name());
        addAttribute(writer,"StateEnum",getStateEnum().name());
        addAttribute(writer,"Technology",getTechnology());
    }

    /**
     * Immutable identity of a volume synchronization: the owning storage's key plus source and
     * target volume ids.
     */
    public static final class LocalStorageSynchronizationKey implements Key<LocalStorageSynchronizationKey> {
        private final Storage.StorageKey storageKey;
        private final String sourceVolume;
        private final String targetVolume;

        public LocalStorageSynchronizationKey(Storage.StorageKey storageKey,String sourceVolume,String targetVolume) {
            this.storageKey = storageKey;
            this.sourceVolume = sourceVolume;
            this.targetVolume = targetVolume;
        }

        @Override
        public final int compareTo(LocalStorageSynchronizationKey o) {
            // Orders by storage key, then source volume, then target volume; each part is
            // dereferenced, so none may be null here.
            int i  = this.getStorageKey().compareTo(o.getStorageKey());
            if ( i!= 0) {
                return i;
            } else {
                // Reached only when storage keys tie; source "v1" against "v2" decides the order
                // before the targets are looked at.
                i = this.getSourceVolume().compareTo(o.getSourceVolume());
                if(i!=0) {
                    return i;
                } else {
                    return this.getTargetVolume().compareTo(o.getTargetVolume());
                }
            }
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            LocalStorageSynchronizationKey that = (LocalStorageSynchronizationKey) o;

            // Null-safe per part: two null parts are equal, and a null part never equals a
            // non-null one.
            if (this.storageKey != null ? !this.storageKey.equals(that.storageKey) : that.storageKey != null) {
                return false; }
            if (this.sourceVolume != null ? !this.sourceVolume.equals(that.sourceVolume) : that.sourceVolume != null) {
                return false; }
            if (this.targetVolume != null ? !this.targetVolume.equals(that.targetVolume) : that.targetVolume != null) {
                return false; }

            return true;
        }

        @Override
        public final int hashCode() {
            // Null parts hash to 0; part hashes 1, 0 and 5 give 29*(29*1+0)+5 = 846.
            int result = this.storageKey != null ? this.storageKey.hashCode() : 0;
            result = 29 * result + (this.sourceVolume != null ? this.sourceVolume.hashCode() : 0);
            result = 29 * result + (this.targetVolume != null ? this.targetVolume.hashCode() : 0);
            return result;
        }

        @Override
        public final String toString() {
            // Produces storage:source:target; a null volume id prints as "null", but the storage
            // key must be non-null.
            return this.storageKey.toString() + ":" + this.getSourceVolume()+":"+this.getTargetVolume();
        }

        public final String getSourceVolume() {
            return this.sourceVolume;
        }
        public final String getTargetVolume() {
            return this.targetVolume;
        }
        public final Storage.StorageKey getStorageKey() {
            return this.storageKey;
        }
    }
}
