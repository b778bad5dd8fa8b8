/*
 * A history-tracked link from a host-virtualization NAS share id to a share id. Its key holds just
 * those two ids, so the record id and history fields play no part in key equality. The nested key
 * class orders, compares and hashes that pair.
 */
package com.seldania.sanscreen.server.hostvirtualization.data;

import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

public class HvNasShareToShare extends HistoryObject {

    private static final long serialVersionUID = 1L;

    protected final Long hvNasShareId;

    protected final Long shareId;

    /**
     * Takes the full history fields for the superclass; the shorter constructor passes only the
     * id.
     */
    public HvNasShareToShare(Long id, Long hvNasShareId, Long shareId, int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {
        super(id, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.hvNasShareId = hvNasShareId;
        this.shareId = shareId;
    }

    public HvNasShareToShare(Long id, Long hvNasShareId, Long shareId) {
        super(id);
        this.hvNasShareId = hvNasShareId;
        this.shareId = shareId;
    }

    public Long getHvNasShareId() {
        return hvNasShareId;
    }

    public Long getShareId() {
        return shareId;
    }

    @Override
    public HvNasShareToShareKey getKey() {
        return new HvNasShareToShareKey(hvNasShareId, shareId);
    }

    public static class HvNasShareToShareKey extends Key<HvNasShareToShare> {
        private static final long serialVersionUID = 1L;

        protected final Long hvNasShareId;

        protected final Long shareId;

        public HvNasShareToShareKey(Long hvNasShareId, Long shareId) {
            super(HvNasShareToShare.class);
            this.hvNasShareId = hvNasShareId;
            this.shareId = shareId;
        }

        /**
         * Orders by hvNasShareId, then by shareId, so (3,9) sorts before (4,1). Casting fails for
         * any other key class.
         */
        public int compareTo(Key o) {
            HvNasShareToShareKey other = (HvNasShareToShareKey) o;
            int cmp = hvNasShareId.compareTo(other.hvNasShareId);
            if (cmp == 0) {
                return shareId.compareTo(other.shareId);
            } else {
                return cmp;
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Requires the identical class, so subclasses never compare equal.
            if (o == null || getClass() != o.getClass()) return false;

            HvNasShareToShareKey that = (HvNasShareToShareKey) o;

            if (!hvNasShareId.equals(that.hvNasShareId)) return false;
            if (!shareId.equals(that.shareId)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // The hash is 31*h(hvNasShareId)+h(shareId), so ids 2 and 5 give 67. Equal keys always
            // hash alike because equals and hashCode use the same two fields.
            int result = hvNasShareId.hashCode();
            result = 31 * result + shareId.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "HvNasShareToShareKey{" +
                    "hvNasShareId=" + hvNasShareId +
                    ", shareId=" + shareId +
                    '}';
        }
    }

}
