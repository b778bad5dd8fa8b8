/*
 * Models one physical path as a history record: a logical path id, a host port id, a storage port
 * id and a LUN string, carried on top of the HistoryObject fields. getKey builds a PhysicalPathKey
 * from the three ids only, so records that differ only in LUN give equal keys. equals and hashCode
 * also cover the LUN and the inherited state. The nested key compares its three ids in a fixed
 * order.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.path;

import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

public class PhysicalPath extends HistoryObject {

    private static final long serialVersionUID = 1L;

    private Long logicalPathId;

    private Long hostPortId;

    private Long storagePortId;

    private String lun;

    /**
     * Copies through the full constructor, so the copy carries the source's id, change id, start,
     * end and create times and both record flags as well as the path fields.
     */
    public PhysicalPath(PhysicalPath physicalPath) {
        this(physicalPath.getId(), physicalPath.getLogicalPathId(), physicalPath.getHostPortId(), physicalPath.getStoragePortId(), physicalPath.getLun(),
                physicalPath.getChangeId(), physicalPath.getStartTime(), physicalPath.getEndTime(),
                physicalPath.getCreateTime(), physicalPath.isCreateRecord(),
                physicalPath.isTerminateRecord());
    }

    public PhysicalPath(Long id, Long logicalPathId, Long hostPortId, Long storagePortId, String lun, int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {
        super(id, changeId, startTime, endTime, createTime, isCreate, isTerminate);

        this.logicalPathId = logicalPathId;
        this.hostPortId = hostPortId;
        this.storagePortId = storagePortId;
        this.lun = lun;
    }

    /**
     * Passes only the id to the superclass, so the history fields keep whatever HistoryObject's
     * single-argument constructor assigns.
     */
    public PhysicalPath(Long id, Long logicalPathId, Long hostPortId, Long storagePortId, String luns){
        super(id);
        this.logicalPathId = logicalPathId;
        this.hostPortId = hostPortId;
        this.storagePortId = storagePortId;
        this.lun = luns;
    }

    public Long getLogicalPathId() {
        return logicalPathId;
    }

    public Long getHostPortId() {
        return hostPortId;
    }

    public Long getStoragePortId() {
        return storagePortId;
    }

    public String getLun() {
        return lun;
    }

    /**
     * lun is the only path field with a setter, and getKey leaves it out. Changing it keeps the
     * key but changes equals and hashCode, so don't change it while the object sits in a
     * hash-based collection.
     */
    public void setLun(String lun) {
        this.lun = lun;
    }

    @Override
    public PhysicalPathKey getKey() {
        // Builds a fresh key on each call from the three id fields, leaving lun out.
        return new PhysicalPathKey(logicalPathId, hostPortId, storagePortId);
    }

    @Override
    public boolean equals(Object object) {
        if(this == object)
            return true;

        if(null == object || getClass() != object.getClass())
            return false;

        // Inherited HistoryObject state must match before the path fields are compared. The four
        // fields are dereferenced directly, so a null in any of this object's fields throws
        // NullPointerException.
        if(!super.equals(object))
            return false;

        PhysicalPath other = (PhysicalPath) object;
        return
            hostPortId.equals(other.hostPortId) &&
            logicalPathId.equals(other.logicalPathId) &&
            lun.equals(other.lun) &&
            storagePortId.equals(other.storagePortId);
    }

    @Override
    public int hashCode() {
        // Starts from the superclass hash to stay consistent with equals, which also checks
        // super.equals. Each field is then folded in with multiplier 31, and all four must be
        // non-null.
        int result = super.hashCode();
        result = 31 * result + logicalPathId.hashCode();
        result = 31 * result + hostPortId.hashCode();
        result = 31 * result + storagePortId.hashCode();
        result = 31 * result + lun.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "PhysicalPath{" +
                "logicalPathId=" + logicalPathId +
                ", hostPortId=" + hostPortId +
                ", storagePortId=" + storagePortId +
                ", lun='" + lun + '\'' +
                '}';
    }

    /**
     * Identity of a physical path without its LUN; equals, hashCode and compareTo all dereference
     * the three ids, so every id must be non-null.
     */
    public static class PhysicalPathKey extends Key<PhysicalPath> {
        private static final long serialVersionUID = 1L;

        private Long logicalPathId;

        private Long hostPortId;

        private Long storagePortId;

        public PhysicalPathKey(Long logicalPathId, Long hostPortId, Long storagePortId) {
            super(PhysicalPath.class);
            this.logicalPathId = logicalPathId;
            this.hostPortId = hostPortId;
            this.storagePortId = storagePortId;
        }

        public Long getLogicalPathId() {
            return logicalPathId;
        }

        public Long getHostPortId() {
            return hostPortId;
        }

        public Long getStoragePortId() {
            return storagePortId;
        }

        public int compareTo(PhysicalPathKey o) {
            // Orders by logicalPathId, then hostPortId, then storagePortId. For example, (1,5,9)
            // against (1,7,2) ties on the first field and returns negative because 5 < 7, so the
            // third field is never reached.
            int comparison = logicalPathId.compareTo(o.logicalPathId);
            if (comparison != 0)
                return comparison;
            comparison = hostPortId.compareTo(o.hostPortId);
            if (comparison != 0)
                return comparison;
            return storagePortId.compareTo(o.storagePortId);
        }

        @Override
        public boolean equals(Object o) {
            if ( this == o )
                return true;

            if ( o == null || getClass() != o.getClass() )
                return false;

            PhysicalPathKey that = (PhysicalPathKey) o;

            return
                hostPortId.equals(that.hostPortId) &&
                logicalPathId.equals(that.logicalPathId) &&
                storagePortId.equals(that.storagePortId);
        }

        @Override
        public int hashCode() {
            int result = logicalPathId.hashCode();
            result = 31 * result + hostPortId.hashCode();
            result = 31 * result + storagePortId.hashCode();
            return result;
        }
    }

}
