/*
 * Records a link between a disk group and a disk as a history object keyed by the two ids. It has
 * no attributes of its own, so update never reports a change beyond what the reset leaves.
 * Equality and hashing combine the superclass result with both ids, so two links count as equal
 * only if the superclass also agrees.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.DiskGroupToDiskKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

import java.io.Serializable;

public class DiskGroupToDisk extends OriginObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long diskGroupId;
    private Long diskId;

    private DiskGroupToDisk() {
    }

    public DiskGroupToDisk(Long objId, Long originId, Long diskGroupId, Long diskId) {
        super(objId, originId);
        this.diskGroupId = diskGroupId;
        this.diskId = diskId;
    }

    public DiskGroupToDisk(Long objId, Long originId, Long diskGroupId, Long diskId,
            int changeId, long startTime, long endTime, long createTime, boolean isCreate,
            boolean isTerminate)
    {
        super(objId, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.diskGroupId = diskGroupId;
        this.diskId = diskId;
    }

    public DiskGroupToDisk(DiskGroupToDisk diskGroupToDisk) {
        // Copy constructor that goes through the ten-argument constructor, carrying over ids, both
        // link ends, change id, the three times and both record flags.
        this(diskGroupToDisk.getId(), diskGroupToDisk.getOriginId(),
                diskGroupToDisk.getDiskGroupId(), diskGroupToDisk.getDiskId(),
                diskGroupToDisk.getChangeId(), diskGroupToDisk.getStartTime(),
                diskGroupToDisk.getEndTime(), diskGroupToDisk.getCreateTime(),
                diskGroupToDisk.isCreateRecord(), diskGroupToDisk.isTerminateRecord());
    }

    @Override
    public boolean update(OriginObject incomingOriginObj) {
        // only key fields, nothing to compare
        setUnchanged();

        // update never calls setUpdated, so the incoming object is not read at all and no field
        // changes.
        return isUpdate();
    }

    @Override
    public Key getKey() {
        return new DiskGroupToDiskKey(diskGroupId, diskId);
    }

    public Long getDiskGroupId() {
        return diskGroupId;
    }

    public void setDiskGroupId(Long diskGroupId) {
        this.diskGroupId = diskGroupId;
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
        // Superclass equality must also hold before the two ids are compared.
        if (!super.equals(o))
            return false;

        DiskGroupToDisk that = (DiskGroupToDisk) o;

        // Null-safe comparison: two null ids match, while a null id and a non-null one do not.
        if (diskId != null ? !diskId.equals(that.diskId) : that.diskId != null)
            return false;
        if (diskGroupId != null ? !diskGroupId.equals(that.diskGroupId) : that.diskGroupId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Starts from the superclass hash and folds in each id with the factor 31, counting a null
        // id as 0. For example, with a superclass hash of 7 and ids 3 and 5, this gives 31*7+3 =
        // 220, then 31*220+5 = 6825.
        int result = super.hashCode();
        result = 31 * result + (diskGroupId != null ? diskGroupId.hashCode() : 0);
        result = 31 * result + (diskId != null ? diskId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DiskGroupToDisk{" +
                "diskGroupId=" + diskGroupId +
                ", diskId=" + diskId +
                '}';
    }
}
