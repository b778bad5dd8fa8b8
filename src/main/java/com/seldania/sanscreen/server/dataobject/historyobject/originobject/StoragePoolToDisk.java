/*
 * Relation record linking one storage pool id to one disk id, carrying the change and time
 * metadata of OriginObject. The id pair is both its content and its key, so update() has nothing
 * to merge and only clears the change flag. equals and hashCode combine the base-class result with
 * both ids and treat nulls as values.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.key.StoragePoolToDiskKey;

import java.io.Serializable;

public class StoragePoolToDisk extends OriginObject implements Serializable {

    private static final long serialVersionUID = 1L;

    @SuppressWarnings("unused")
    private StoragePoolToDisk() {
        super();
    }

    /**
     * Boxed ids that may be null; equals, hashCode and toString all handle null.
     */
    private Long storagePoolId;
    private Long diskId;

    public StoragePoolToDisk(Long id, Long originId, Long storagePoolId, Long diskId) {
        super(id, originId);
        this.storagePoolId = storagePoolId;
        this.diskId = diskId;
    }

    /**
     * Full form that also sets the change id, start, end and create times, and the create and
     * terminate flags on the base class.
     */
    public StoragePoolToDisk(Long id, Long originId, Long storagePoolId, Long diskId, int changeId, long startTime, long endTime, long createTime,
            boolean isCreate, boolean isTerminate) {
        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.storagePoolId = storagePoolId;
        this.diskId = diskId;
    }

    /**
     * Copy constructor built on the full constructor, so the history metadata is copied along with
     * both ids.
     */
    public StoragePoolToDisk(StoragePoolToDisk storagePoolToDisk) {
        this(storagePoolToDisk.getId(), storagePoolToDisk.getOriginId(), storagePoolToDisk.getStoragePoolId(), storagePoolToDisk.getDiskId(),
                storagePoolToDisk.getChangeId(), storagePoolToDisk.getStartTime(), storagePoolToDisk.getEndTime(), storagePoolToDisk.getCreateTime(), 
                storagePoolToDisk.isCreateRecord(), storagePoolToDisk.isTerminateRecord());
    }

    /**
     * Never reads other. It only resets the change state, so the result is whatever isUpdate
     * reports after setUnchanged.
     */
    @Override
    public boolean update(OriginObject other) {
        setUnchanged();
        // Since there are no extra elements apart from the storagePoolId and
        // diskId, there is no need to update the relation.
        return isUpdate();
    }

    @Override
    public Key getKey() {
        // A new key is built on each call. After setStoragePoolId or setDiskId, the key differs
        // from one obtained earlier.
        return new StoragePoolToDiskKey(this.storagePoolId, this.diskId);
    }

    public Long getStoragePoolId() {
        return storagePoolId;
    }

    public void setStoragePoolId(Long storagePoolId) {
        this.storagePoolId = storagePoolId;
    }
    public Long getDiskId() {
        return diskId;
    }

    public void setDiskId(Long diskId) {
        this.diskId = diskId;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        // Base-class equality must also hold; matching ids alone are not enough.
        if (!super.equals(o))
            return false;

        StoragePoolToDisk that = (StoragePoolToDisk) o;

        if (diskId != null ? !diskId.equals(that.diskId) : that.diskId != null)
            return false;
        if (storagePoolId != null ? !storagePoolId.equals(that.storagePoolId) : that.storagePoolId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Starts from the base hash, then folds in the pool id and then the disk id with
        // multiplier 31. A null id contributes 0, which matches equals treating two nulls as
        // equal.
        int result = super.hashCode();
        result = 31 * result + (storagePoolId != null ? storagePoolId.hashCode() : 0);
        result = 31 * result + (diskId != null ? diskId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints only the two ids; the history metadata is left out.
        final StringBuilder sb = new StringBuilder("StoragePoolToDisk{");
        sb.append("storagePoolId=").append(storagePoolId);
        sb.append(", diskId=").append(diskId);
        sb.append('}');
        return sb.toString();
    }
}
