/*
 * Records a link between a disk group and a storage pool as a history object keyed by the two ids.
 * Since both fields are key fields, update only resets the change flag and never marks a change.
 * The copy constructor duplicates a link along with its history data. Equality and hashing depend
 * on the superclass result together with both ids.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.DiskGroupToStoragePoolKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

import java.io.Serializable;

public class DiskGroupToStoragePool extends OriginObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long diskGroupId;
    private Long storagePoolId;

    private DiskGroupToStoragePool() {
    }

    public DiskGroupToStoragePool(Long objId, Long originId, Long diskGroupId, Long storagePoolId) {
        super(objId, originId);
        this.diskGroupId = diskGroupId;
        this.storagePoolId = storagePoolId;
    }

    public DiskGroupToStoragePool(Long objId, Long originId, Long diskGroupId, Long storagePoolId,
            int changeId, long startTime, long endTime, long createTime, boolean isCreate,
            boolean isTerminate)
    {
        super(objId, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.diskGroupId = diskGroupId;
        this.storagePoolId = storagePoolId;
    }

    public DiskGroupToStoragePool(DiskGroupToStoragePool diskGroupToStoragePool) {
        // Copies every field of the source, including change id, start, end and create times and
        // both record flags, through the ten-argument constructor.
        this(diskGroupToStoragePool.getId(), diskGroupToStoragePool.getOriginId(),
                diskGroupToStoragePool.getDiskGroupId(), diskGroupToStoragePool.getStoragePoolId(),
                diskGroupToStoragePool.getChangeId(), diskGroupToStoragePool.getStartTime(),
                diskGroupToStoragePool.getEndTime(), diskGroupToStoragePool.getCreateTime(),
                diskGroupToStoragePool.isCreateRecord(), diskGroupToStoragePool.isTerminateRecord());
    }

    @Override
    public boolean update(OriginObject incomingOriginObj) {
        // only key fields, nothing to compare
        setUnchanged();

        // No setUpdated call exists here, so the incoming object is ignored and the record keeps
        // its values.
        return isUpdate();
    }

    @Override
    public Key getKey() {
        // A new DiskGroupToStoragePoolKey from the two link ids on each call.
        return new DiskGroupToStoragePoolKey(diskGroupId, storagePoolId);
    }

    public Long getDiskGroupId() {
        return diskGroupId;
    }

    public void setDiskGroupId(Long diskGroupId) {
        this.diskGroupId = diskGroupId;
    }

    public Long getStoragePoolId() {
        return storagePoolId;
    }

    public void setStoragePoolId(Long storagePoolId) {
        this.storagePoolId = storagePoolId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        // Superclass equality is checked before the ids, so equal ids alone are not enough.
        if (!super.equals(o))
            return false;

        DiskGroupToStoragePool that = (DiskGroupToStoragePool) o;

        // Null-safe: both null counts as a match, and only one null as a mismatch.
        if (storagePoolId != null ? !storagePoolId.equals(that.storagePoolId)
                : that.storagePoolId != null)
            return false;
        if (diskGroupId != null ? !diskGroupId.equals(that.diskGroupId) : that.diskGroupId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the superclass hash with diskGroupId and then storagePoolId, each multiplied in
        // by 31, with null counted as 0. For example, a superclass hash of 2 with ids 4 and 9
        // gives 31*2+4 = 66, then 31*66+9 = 2055, which is consistent with equals.
        int result = super.hashCode();
        result = 31 * result + (diskGroupId != null ? diskGroupId.hashCode() : 0);
        result = 31 * result + (storagePoolId != null ? storagePoolId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "StoragePoolToDisk{" +
                "diskGroupId=" + diskGroupId +
                ", storagePoolId=" + storagePoolId +
                '}';
    }
}
