/*
 * Key linking a disk group to a disk by their two ids. Equality is null-safe and requires the
 * exact same class, and the hash combines the ids with multiplier 31.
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

	/**
	 * Setters change the values equals and hashCode read, so a key must not be changed while
	 * stored in a hash-based collection.
	 */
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
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DiskGroupToDiskKey that = (DiskGroupToDiskKey) o;

        if (diskId != null ? !diskId.equals(that.diskId) : that.diskId != null) {
            return false;
        }
        if (diskGroupId != null ? !diskGroupId.equals(that.diskGroupId) : that.diskGroupId != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // A null id contributes 0. Example: group 2 and disk 3 hash to 31 * 2 + 3 = 65.
        int result = diskGroupId != null ? diskGroupId.hashCode() : 0;
        result = 31 * result + (diskId != null ? diskId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DiskGroupToDiskKey{" + "diskGroupId=" + diskGroupId + ", diskId=" + diskId + '}';
    }
}
