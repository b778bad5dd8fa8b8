/*
 * Records that a disk belongs to a disk group, as a relation with no attributes beyond the two
 * ids. getKey combines the group id and the disk id. update never marks the relation changed, so
 * two such relations differ only through their keys. equals and hashCode add both ids to the
 * superclass's comparison and hash.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.DiskGroupToDiskKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

import java.io.Serializable;

public class DiskGroupToDisk extends OriginObject implements Serializable {

    private static final long serialVersionUID = 1L;
    private Long diskGroupId;
    private Long diskId;

    @SuppressWarnings("unused")
    private DiskGroupToDisk() {
    }

    /**
     * Short form: only the two object ids reach the superclass.
     */
    public DiskGroupToDisk(Long objId, Long newId, Long diskGroupId, Long diskId) {
        super(objId, newId);
        this.diskGroupId = diskGroupId;
        this.diskId = diskId;
    }

    /**
     * Full form: also forwards the change id, the three time stamps and the create/terminate
     * flags.
     */
    public DiskGroupToDisk(Long objId, Long id, Long diskGroupId, Long diskId,  int changeId,
            long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {

        super(objId, id, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.diskGroupId = diskGroupId;
        this.diskId = diskId;
    }

    /**
     * Copy constructor: passes getId and getOriginId as the first two arguments of the full
     * constructor, along with the other relation's ids, change id, times and record flags.
     */
    public DiskGroupToDisk(DiskGroupToDisk diskGroupToDisk) {
        this (diskGroupToDisk.getId(), diskGroupToDisk.getOriginId(), 
                diskGroupToDisk.getDiskGroupId(), diskGroupToDisk.getDiskId(), 
                diskGroupToDisk.getChangeId(),diskGroupToDisk.getStartTime(),
                diskGroupToDisk.getEndTime(),diskGroupToDisk.getCreateTime(),
                diskGroupToDisk.isCreateRecord(), diskGroupToDisk.isTerminateRecord());
    }

    @Override
    public boolean update(OriginObject diskGroupToDisk) {
        // the relation has no attributes of its own besides its key
        setUnchanged();
        // Returns the flag that setUnchanged has just cleared; the argument is never read.
        return isUpdate();
    }

    @Override
    public Key getKey() {
        // The key is the group id followed by the disk id.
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
        if (!super.equals(o))
            return false;

        DiskGroupToDisk diskGroupToDisk = (DiskGroupToDisk) o;

        // Null-safe: two null disk ids count as equal, while a null id against a non-null one
        // counts as different.
        if (diskId != null ? !diskId.equals(diskGroupToDisk.diskId)
                : diskGroupToDisk.diskId != null)
            return false;
        if (diskGroupId != null ? !diskGroupId
                .equals(diskGroupToDisk.diskGroupId)
                : diskGroupToDisk.diskGroupId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // With a superclass hash h and id hashes g and d, the result is 31*(31*h+g)+d. A null id
        // contributes 0.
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
