/*
 * Key linking a disk group to a storage pool by two ids. Equality requires the exact class and
 * compares both ids null-safely, and the hash combines them with multiplier 31.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.DiskGroupToStoragePool;

import java.io.Serializable;

public class DiskGroupToStoragePoolKey extends Key<DiskGroupToStoragePool> implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long diskGroupId;
	private Long storagePoolId;

	public DiskGroupToStoragePoolKey(Long diskGroupId, Long storagePoolId) {
		super(DiskGroupToStoragePool.class);
        this.diskGroupId = diskGroupId;
        this.storagePoolId = storagePoolId;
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

	public Long getStoragePoolId() {
		return storagePoolId;
	}

	public void setStoragePoolId(Long storagePoolId) {
		this.storagePoolId = storagePoolId;
	}

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Because getClass is compared, an instance of a subclass never equals an instance of this
        // class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DiskGroupToStoragePoolKey that = (DiskGroupToStoragePoolKey) o;

        if (storagePoolId != null ? !storagePoolId.equals(that.storagePoolId) : that.storagePoolId != null) {
            return false;
        }
        if (diskGroupId != null ? !diskGroupId.equals(that.diskGroupId) : that.diskGroupId != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Example: group 4 with a null pool hashes to 31 * 4 + 0 = 124. Two all-null keys are
        // equal and both hash to 0.
        int result = diskGroupId != null ? diskGroupId.hashCode() : 0;
        result = 31 * result + (storagePoolId != null ? storagePoolId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DiskGroupToStoragePoolKey{" + "diskGroupId=" + diskGroupId + ", storagePoolId=" + storagePoolId + '}';
    }
}
