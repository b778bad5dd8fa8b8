/*
 * Records a synchronization between a source and a target internal volume of one Storage,
 * identified by the strings given at construction. Its key combines the storage key with both
 * identifiers, and compareTo, equals and hashCode all use those same three fields, so sorting and
 * hashing agree on identity. Marshalling writes the source, target, mode and technology taken from
 * the base class.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.io.IOException;
import java.io.Writer;

public class InternalVolumeStorageSynchronization extends StorageSynchronization {

    private final InternalVolumeStorageSynchronizationKey key;

    InternalVolumeStorageSynchronization(Storage parent, String sourceInternalVolumeIdentifier, String targetInternalVolumeIdentifier) throws SchemaException {
        super(parent, "InternalVolumeStorageSynchronization", sourceInternalVolumeIdentifier, targetInternalVolumeIdentifier);
        // The storage key is part of the key so the same source and target pair under two storages
        // stays distinct; swapping source and target also gives a different key.
        key = new InternalVolumeStorageSynchronizationKey(parent.getKey(), sourceInternalVolumeIdentifier, targetInternalVolumeIdentifier);
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException {
        addAttribute(writer, "SourceInternalVolume", getSource());
        addAttribute(writer, "TargetInternalVolume", getTarget());
        addAttribute(writer, "Mode", getMode());
        addAttribute(writer, "Technology", getTechnology());
    }

    @Override
    public InternalVolumeStorageSynchronizationKey getKey() {
        return key;
    }

    public final static class InternalVolumeStorageSynchronizationKey implements Key<InternalVolumeStorageSynchronizationKey> {

        private final Storage.StorageKey storageKey;
        private final String sourceInternalVolumeIdentifier;
        private final String targetInternalVolumeIdentifier;

        public InternalVolumeStorageSynchronizationKey(Storage.StorageKey storageKey, String sourceInternalVolumeIdentifier, String targetInternalVolumeIdentifier) {
            this.storageKey = storageKey;
            this.sourceInternalVolumeIdentifier = sourceInternalVolumeIdentifier;
            this.targetInternalVolumeIdentifier = targetInternalVolumeIdentifier;
        }

        @Override
        public int compareTo(InternalVolumeStorageSynchronizationKey o) {
            // Orders by storage, then source, then target: with equal storages, sources volA and
            // volB decide the result before the targets are compared. All three fields must be
            // non-null, or this method, equals and hashCode throw NullPointerException.
            int result = storageKey.compareTo(o.storageKey);
            if (result != 0)
                return result;

            result = sourceInternalVolumeIdentifier.compareTo(o.sourceInternalVolumeIdentifier);
            if (result != 0)
                return result;

            return targetInternalVolumeIdentifier.compareTo(o.targetInternalVolumeIdentifier);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            final InternalVolumeStorageSynchronizationKey that = (InternalVolumeStorageSynchronizationKey) o;

            if (!sourceInternalVolumeIdentifier.equals(that.sourceInternalVolumeIdentifier))
                return false;
            if (!storageKey.equals(that.storageKey))
                return false;
            return targetInternalVolumeIdentifier.equals(that.targetInternalVolumeIdentifier);
        }

        @Override
        public int hashCode() {
            // Combines the same three fields that equals compares, using the multiplier 31, so
            // equal keys always hash equally.
            int result = storageKey.hashCode();
            result = 31 * result + sourceInternalVolumeIdentifier.hashCode();
            result = 31 * result + targetInternalVolumeIdentifier.hashCode();
            return result;
        }
    }
}
