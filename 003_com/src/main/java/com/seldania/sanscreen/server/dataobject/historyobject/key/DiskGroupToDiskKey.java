/*
 * Identifies the link between a disk group and a disk by their two ids, and binds the key to the
 * DiskGroupToDisk class. Either id may be null: equals treats two nulls as equal, and hashCode
 * counts a null as 0. The setters change values that feed the hash. A key must therefore not be
 * changed while it sits in a hash map or set, or lookups will miss it.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.DiskGroupToDisk;

import java.io.Serializable;

public class DiskGroupToDiskKey extends Key<DiskGroupToDisk> implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long diskGroupId;
    private Long diskId;

    public DiskGroupToDiskKey(Long diskGroupId, Long diskId) {
        super(DiskGroupToDisk.class);

        this.diskGroupId = diskGroupId;
        this.diskId = diskId;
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
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        DiskGroupToDiskKey that = (DiskGroupToDiskKey) o;

        if(diskId != null ? !diskId.equals(that.diskId) : that.diskId != null) return false;
        if(diskGroupId != null ? !diskGroupId.equals(that.diskGroupId) : that.diskGroupId != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = diskGroupId != null ? diskGroupId.hashCode() : 0;
        // For a disk group id of 5 and a disk id of 7 the hash is 31 * 5 + 7 = 162; with a null
        // disk group id it would be just 7.
        result = 31 * result + (diskId != null ? diskId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DiskGroupToDiskKey{" +
                "diskGroupId=" + diskGroupId +
                ", diskId=" + diskId +
                '}';
    }
}
