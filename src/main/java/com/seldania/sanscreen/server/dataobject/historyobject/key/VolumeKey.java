/*
 * Identifies a Volume record by the pair of storage id and volume name, so two keys built from the
 * same pair are equal, hash alike and sort together, ordered by storage id and then by name.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Volume;

public class VolumeKey extends Key<Volume> {
    private static final long serialVersionUID = 1L;
    private final String      name;
    private final Long        storageId;

    public VolumeKey(Long storageId, String name) {
        super(Volume.class);
        // Both values must be non-null because compareTo, equals and hashCode dereference them;
        // these asserts only run when the JVM has assertions enabled.
        assert (storageId != null);
        assert (name != null);
        this.name = name;
        this.storageId = storageId;
    }


    /**
     * The cast means o must be a VolumeKey; for example (1, "z") sorts before (2, "a") because
     * storage id decides before name is looked at.
     */
    public int compareTo(Key o) {
        VolumeKey other = (VolumeKey) o;
        int storgeIdCmp = this.storageId.compareTo(other.storageId);
        if (storgeIdCmp != 0) {
            return storgeIdCmp;
        }
        return this.name.compareTo(other.name);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VolumeKey)) return false;

        VolumeKey volumeKey = (VolumeKey) o;

        if (!this.name.equals(volumeKey.name)) return false;

        if (!this.storageId.equals(volumeKey.storageId)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Example: name "a" hashes to 97 and storage id 5L to 5, giving 29 * 97 + 5 = 2818.
        int result = this.name.hashCode();
        result = 29 * result + this.storageId.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "VolumeKey{" +
               "name='" + this.name + '\'' +
               ", storageId=" + this.storageId +
               '}';
    }

    public String getName() {
        return this.name;
    }

    public Long getStorageId() {
        return this.storageId;
    }

}
