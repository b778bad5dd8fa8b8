/*
 * Keys a StorageNodeToInternalVolume link by a pair of primitive long ids, so neither part can be
 * null, and supplies matching equality and hashing.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.StorageNodeToInternalVolume;

public class StorageNodeToInternalVolumeKey
        extends Key<StorageNodeToInternalVolume>
{
    private static final long serialVersionUID = -4416531829545845549L;
    private long storageNodeId;
    private long internalVolumeId;


    public StorageNodeToInternalVolumeKey(long storageNodeId, long internalVolumeId)
    {
        super(StorageNodeToInternalVolume.class);
        this.storageNodeId = storageNodeId;
        this.internalVolumeId = internalVolumeId;
    }

    public long getStorageNodeId()
    {
        return storageNodeId;
    }

    public long getInternalVolumeId()
    {
        return internalVolumeId;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Exact class match; the ids are then compared by value with no boxing.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        StorageNodeToInternalVolumeKey that = (StorageNodeToInternalVolumeKey) o;

        if (internalVolumeId != that.internalVolumeId)
        {
            return false;
        }
        if (storageNodeId != that.storageNodeId)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // x ^ (x >>> 32) folds the upper 32 bits into the lower ones before the int cast, the same
        // as Long.hashCode, so ids that differ only above bit 31 still hash apart. Node 1 and
        // volume 2 give 31*1 + 2 = 33.
        int result = (int) (storageNodeId ^ (storageNodeId >>> 32));
        result = 31 * result + (int) (internalVolumeId ^ (internalVolumeId >>> 32));
        return result;
    }
}
