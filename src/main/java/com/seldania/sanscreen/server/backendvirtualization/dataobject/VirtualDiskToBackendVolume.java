/*
 * Models a history record linking one virtual disk id to one backend volume id. The HistoryObject
 * superclass receives the record id and, in the full constructor, the change id, time range,
 * creation time and create/terminate flags. The nested key identifies the link by the two ids
 * alone, so every history record of the same pair maps to an equal key. Keys sort by virtual disk
 * id and then by backend volume id.
 */
package com.seldania.sanscreen.server.backendvirtualization.dataobject;

import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

public class VirtualDiskToBackendVolume extends HistoryObject {

    private static final long serialVersionUID = 1L;

    protected final Long virtualDiskId;
    protected final Long backendVolumeId;

    public VirtualDiskToBackendVolume(Long id, Long virtualDiskId, Long backendVolumeId, int changeId, long startTime, long endTime,
                                      long createTime, boolean isCreate, boolean isTerminate) {
        super(id, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.virtualDiskId = virtualDiskId;
        this.backendVolumeId = backendVolumeId;
    }

    /**
     * Passes only the record id to the superclass, leaving the change and time fields to whatever
     * HistoryObject(id) sets.
     */
    public VirtualDiskToBackendVolume(Long id, Long virtualDiskId, Long backendVolumeId) {
        super(id);
        this.virtualDiskId = virtualDiskId;
        this.backendVolumeId = backendVolumeId;
    }

    public Long getBackendVolumeId() {
        return backendVolumeId;
    }

    public Long getVirtualDiskId() {
        return virtualDiskId;
    }

    @Override
    public VirtualDiskToBackendVolumeKey getKey() {
        // Builds a new key on each call; keys compare by value, so two calls on the same object
        // give equal keys that are different instances.
        return new VirtualDiskToBackendVolumeKey(virtualDiskId, backendVolumeId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        VirtualDiskToBackendVolume that = (VirtualDiskToBackendVolume) o;

        // Both ids are dereferenced directly, so they must be non-null whenever equals or hashCode
        // runs.
        return virtualDiskId.equals(that.virtualDiskId) && backendVolumeId.equals(that.backendVolumeId);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + virtualDiskId.hashCode();
        result = 31 * result + backendVolumeId.hashCode();
        return result;
    }

    public static class VirtualDiskToBackendVolumeKey extends Key<VirtualDiskToBackendVolume> {
        private static final long serialVersionUID = 1L;

        protected final Long virtualDiskId;
        protected final Long backendVolumeId;


        public VirtualDiskToBackendVolumeKey(Long virtualDiskId, Long backendVolumeId) {
            super(VirtualDiskToBackendVolume.class);
            this.virtualDiskId = virtualDiskId;
            this.backendVolumeId = backendVolumeId;
        }


        /**
         * Orders by virtual disk id first and uses backend volume id only to break ties, e.g.
         * (5,12) sorts after (5,9) and before (6,1).
         */
        public int compareTo(VirtualDiskToBackendVolumeKey other) {
            int cmp = virtualDiskId.compareTo(other.virtualDiskId);
            if (cmp != 0)
                return cmp;
            return backendVolumeId.compareTo(other.backendVolumeId);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            VirtualDiskToBackendVolumeKey that = (VirtualDiskToBackendVolumeKey) o;

            // Compares only the two ids and does not call the Key superclass equals.
            return virtualDiskId.equals(that.virtualDiskId) && backendVolumeId.equals(that.backendVolumeId);
        }

        @Override
        public int hashCode() {
            // Combines the same two ids that equals compares, so equal keys get equal hash codes.
            int result = virtualDiskId.hashCode();
            result = 31 * result + backendVolumeId.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "VirtualDiskToBackendVolumeKey{" +
                    "virtualDiskId=" + virtualDiskId +
                    ", backendVolumeId=" + backendVolumeId +
                    '}';
        }
    }
}
