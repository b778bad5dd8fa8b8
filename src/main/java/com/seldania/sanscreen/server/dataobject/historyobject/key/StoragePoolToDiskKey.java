/*
 * Keys a StoragePoolToDisk link by a storage pool id and a disk id. Both are nullable and both can
 * be changed through setters; equality and hashing are null-aware, and toString prints both.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.StoragePoolToDisk;

import java.io.Serializable;

public class StoragePoolToDiskKey extends Key<StoragePoolToDisk> implements Serializable
{
    private static final long serialVersionUID = 1L;
    private Long storagePoolId;
    private Long diskId;

    public StoragePoolToDiskKey(Long storagePoolId, Long diskId)
    {
        super(StoragePoolToDisk.class);
        this.storagePoolId = storagePoolId;
        this.diskId = diskId;
    }

    public Long getStoragePoolId()
    {
        return storagePoolId;
    }

    /**
     * Setters change the fields that equals and hashCode read. A key must not be changed while it
     * is held in a hash-based set or map, or lookups will miss it.
     */
    public void setStoragePoolId(Long storagePoolId)
    {
        this.storagePoolId = storagePoolId;
    }

    public Long getDiskId()
    {
        return diskId;
    }

    public void setDiskId(Long diskId)
    {
        this.diskId = diskId;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        StoragePoolToDiskKey that = (StoragePoolToDiskKey) o;

        // A null field matches only another null field; disk id is checked before pool id.
        if (diskId != null ? !diskId.equals(that.diskId) : that.diskId != null)
        {
            return false;
        }
        if (storagePoolId != null ? !storagePoolId.equals(that.storagePoolId) : that.storagePoolId != null)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // A null field contributes 0, so pool 3 and a null disk give 3*31 + 0 = 93.
        int result = storagePoolId != null ? storagePoolId.hashCode() : 0;
        result = 31 * result + (diskId != null ? diskId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "StoragePoolToDiskKey{" +
               "storagePoolId=" + storagePoolId +
               ", diskId=" + diskId +
               '}';
    }
}
