/*
 * Records that a disk group is linked to a storage pool, as a relation carrying just the two ids.
 * getKey combines the group id and the pool id. update always leaves the relation unchanged, so
 * two such relations differ only through their keys. equals and hashCode extend the superclass's
 * versions with both ids.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.DiskGroupToStoragePoolKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

import java.io.Serializable;

public class DiskGroupToStoragePool extends OriginObject implements Serializable {

    private static final long serialVersionUID = 1L;
    private Long diskGroupId;
    private Long storagePoolId;

    @SuppressWarnings("unused")
    private DiskGroupToStoragePool() {
    }

    /**
     * Short form: only the two object ids are passed to the superclass.
     */
    public DiskGroupToStoragePool(Long objId, Long newId, Long diskGroupId, Long storagePoolId) {
        super(objId, newId);
        this.diskGroupId = diskGroupId;
        this.storagePoolId = storagePoolId;
    }

    /**
     * Full form: also forwards the change id, the start, end and create times and the
     * create/terminate flags.
     */
    public DiskGroupToStoragePool(Long objId, Long id, Long diskGroupId, Long storagePoolId,  int changeId,
            long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {

        super(objId, id, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.diskGroupId = diskGroupId;
        this.storagePoolId = storagePoolId;
    }

    /**
     * Copy constructor: hands getId and getOriginId plus the other relation's ids, change id,
     * times and record flags to the full constructor.
     */
    public DiskGroupToStoragePool(DiskGroupToStoragePool diskGroupToDisk) {
        this (diskGroupToDisk.getId(), diskGroupToDisk.getOriginId(), 
                diskGroupToDisk.getDiskGroupId(), diskGroupToDisk.getStoragePoolId(), 
                diskGroupToDisk.getChangeId(),diskGroupToDisk.getStartTime(),
                diskGroupToDisk.getEndTime(),diskGroupToDisk.getCreateTime(),
                diskGroupToDisk.isCreateRecord(), diskGroupToDisk.isTerminateRecord());
    }

    @Override
    public boolean update(OriginObject diskGroupToStoragePool) {
        // the relation has no attributes of its own besides its key
        setUnchanged();
        // Returns the flag that setUnchanged has just cleared, ignoring the argument.
        return isUpdate();
    }

    @Override
    public Key getKey() {
        // The key is the group id followed by the pool id, so the same pool linked to two groups
        // yields two keys.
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
        if (!super.equals(o))
            return false;

        DiskGroupToStoragePool that = (DiskGroupToStoragePool) o;

        // Null-safe checks: both null counts as equal, while one null counts as different.
        if (storagePoolId != null ? !storagePoolId.equals(that.storagePoolId) : that.storagePoolId != null)
            return false;
        if (diskGroupId != null ? !diskGroupId.equals(that.diskGroupId) : that.diskGroupId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // For a superclass hash h, group hash g and pool hash p, the result is 31*(31*h+g)+p. A
        // null id adds 0.
        int result = super.hashCode();
        result = 31 * result + (diskGroupId != null ? diskGroupId.hashCode() : 0);
        result = 31 * result + (storagePoolId != null ? storagePoolId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints the StoragePoolToDisk label followed by the two ids.
        return "StoragePoolToDisk{" +
                "diskGroupId=" + diskGroupId +
                ", storagePoolId=" + storagePoolId +
                '}';
    }
}
