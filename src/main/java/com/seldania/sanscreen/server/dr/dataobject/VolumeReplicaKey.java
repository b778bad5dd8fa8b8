/*
 * Identifies a VolumeReplica by its source and target volume ids. Ordering, equality and hashing
 * all use those two values, and each dereferences them directly, so both ids must be non-null.
 */
package com.seldania.sanscreen.server.dr.dataobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

public class VolumeReplicaKey extends Key<VolumeReplica> {

    private static final long serialVersionUID = 1L;

    private Long sourceVolumeId;
    private Long targetVolumeId;

    public VolumeReplicaKey(final Long sourceVolumeId, final Long targetVolumeId) {
        super(VolumeReplica.class);
        this.sourceVolumeId = sourceVolumeId;
        this.targetVolumeId = targetVolumeId;
    }

    /**
     * Orders by source volume id first and then by target. For example, (1, 9) sorts before (2,
     * 0). Passing a key of another type throws ClassCastException.
     */
    public int compareTo(Key o) {
        VolumeReplicaKey volumeReplicaKey = (VolumeReplicaKey) o;

        final int cmpSourceVolumeId = sourceVolumeId.compareTo(volumeReplicaKey.sourceVolumeId);
        if (cmpSourceVolumeId != 0) {
            return cmpSourceVolumeId;
        }
        return targetVolumeId.compareTo(volumeReplicaKey.targetVolumeId);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also accepts subclasses of VolumeReplicaKey.
        if (!(o instanceof VolumeReplicaKey)) {
            return false;
        }

        final VolumeReplicaKey volumeReplicaKey = (VolumeReplicaKey) o;

        if (!sourceVolumeId.equals(volumeReplicaKey.sourceVolumeId)) {
            return false;
        }
        if (!targetVolumeId.equals(volumeReplicaKey.targetVolumeId)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Multiplier 29 over the two ids; for source 3 and target 4 the result is 29·3 + 4 = 91.
        int result = sourceVolumeId.hashCode();
        result = 29 * result + targetVolumeId.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "VolumeReplicaKey{"
                + "sourceVolumeId=" + sourceVolumeId
                + ", targetVolumeId=" + targetVolumeId
                + '}';
    }
}
