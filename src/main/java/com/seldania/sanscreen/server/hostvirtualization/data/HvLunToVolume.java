/*
 * A history-tracked link between a host-virtualization LUN id and a volume id, tagged with a
 * technology type. Its identity key is built from the two ids only, so two links that differ only
 * in technology type or record id share a key. The nested key class supplies ordering, equality
 * and hashing on that pair.
 */
package com.seldania.sanscreen.server.hostvirtualization.data;

import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.TechnologyType;

public class HvLunToVolume extends HistoryObject {

    private static final long serialVersionUID = 1L;

    protected final Long hvLunId;

    protected final Long volumeId;

    protected final TechnologyType technologyType;

    /**
     * This full form passes the change id, time range and create/terminate flags to the
     * superclass; the short form below passes only the id.
     */
    public HvLunToVolume(Long id, Long hvLunId, Long volumeId, TechnologyType technologyType, int changeId, long startTime, long endTime,
                         long createTime, boolean isCreate, boolean isTerminate) {
        super(id, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.hvLunId = hvLunId;
        this.volumeId = volumeId;
        this.technologyType = technologyType;
    }

    public HvLunToVolume(Long id, Long hvLunId, Long volumeId, TechnologyType technologyType) {
        super(id);
        this.hvLunId = hvLunId;
        this.volumeId = volumeId;
        this.technologyType = technologyType;
    }

    public Long getHvLunId() {
        return hvLunId;
    }

    public Long getVolumeId() {
        return volumeId;
    }

    public TechnologyType getTechnologyType() {
        return technologyType;
    }

    @Override
    public HvLunToVolumeKey getKey() {
        return new HvLunToVolumeKey(hvLunId, volumeId);
    }

    public static class HvLunToVolumeKey extends Key<HvLunToVolume> {
        private static final long serialVersionUID = 1L;

        protected final Long hvLunId;

        protected final Long volumeId;

        public HvLunToVolumeKey(Long hvLunId, Long volumeId) {
            super(HvLunToVolume.class);
            this.hvLunId = hvLunId;
            this.volumeId = volumeId;
        }

        /**
         * Orders by hvLunId, then by volumeId. A key of another class throws ClassCastException,
         * and a null id throws NullPointerException.
         */
        public int compareTo(Key o) {
            HvLunToVolumeKey other = (HvLunToVolumeKey) o;
            int cmp = hvLunId.compareTo(other.hvLunId);
            if (cmp == 0) {
                return volumeId.compareTo(other.volumeId);
            } else {
                return cmp;
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Requires an exact class match, so a subclass key never equals this one.
            if (o == null || getClass() != o.getClass()) return false;

            HvLunToVolumeKey that = (HvLunToVolumeKey) o;

            if (!hvLunId.equals(that.hvLunId)) return false;
            if (!volumeId.equals(that.volumeId)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Combines the two hashes as 31*h(hvLunId)+h(volumeId). For example, ids 1 and 2 give
            // 31*1+2 = 33, consistent with equals on the same pair.
            int result = hvLunId.hashCode();
            result = 31 * result + volumeId.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "HvLunToVolumeKey{" +
                    "hvLunId=" + hvLunId +
                    ", volumeId=" + volumeId +
                    '}';
        }
    }


}
