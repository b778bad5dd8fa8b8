/*
 * Identifies the link between a disk group and a storage pool by their two ids, and binds the key
 * to the DiskGroupToStoragePool class. Equality and hashing accept null ids, and a null matches
 * only another null.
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

    public void setDiskGroupId(Long diskGroupId) {
        this.diskGroupId = diskGroupId;
    }

    public Long getStoragePoolId() {
        return storagePoolId;
    }

    /**
     * Changing either id alters the hash. A key already stored in a hash-based collection would no
     * longer be found after a setter call.
     */
    public void setStoragePoolId(Long storagePoolId) {
        this.storagePoolId = storagePoolId;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        DiskGroupToStoragePoolKey that = (DiskGroupToStoragePoolKey) o;

        // The ids are compared in the reverse of the hashing order; the order has no effect on the
        // result.
        if(storagePoolId != null ? !storagePoolId.equals(that.storagePoolId) : that.storagePoolId != null)
            return false;
        if(diskGroupId != null ? !diskGroupId.equals(that.diskGroupId) : that.diskGroupId != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = diskGroupId != null ? diskGroupId.hashCode() : 0;
        // With a disk group id of 2 and a storage pool id of 9 the hash is 31 * 2 + 9 = 71; a null
        // disk group id gives just 9.
        result = 31 * result + (storagePoolId != null ? storagePoolId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DiskGroupToStoragePoolKey{" +
                "diskGroupId=" + diskGroupId +
                ", storagePoolId=" + storagePoolId +
                '}';
    }
}
