/*
 * Keys a StorageNodeToVolume link by a storage node id and a volume id held as primitive longs,
 * comparing and hashing both by value.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.StorageNodeToVolume;

public class StorageNodeToVolumeKey
        extends Key<StorageNodeToVolume>
{
    private static final long serialVersionUID = -4111876319790400250L;
    private long storageNodeId;
    private long volumeId;

    /**
     * Because the parameters are primitive, a null Long passed by a caller is unboxed at the call
     * and throws NullPointerException before the key exists.
     */
    public StorageNodeToVolumeKey(long storageNodeId, long volumeId)
    {
        super(StorageNodeToVolume.class);
        this.storageNodeId = storageNodeId;
        this.volumeId = volumeId;
    }

    public long getStorageNodeId()
    {
        return storageNodeId;
    }

    public long getVolumeId()
    {
        return volumeId;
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

        StorageNodeToVolumeKey that = (StorageNodeToVolumeKey) o;

        if (storageNodeId != that.storageNodeId)
        {
            return false;
        }
        if (volumeId != that.volumeId)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Node 2 and volume 5 give 31*2 + 5 = 67. Negative ids hash as well, since the unsigned
        // shift brings the sign bits down before the XOR.
        int result = (int) (storageNodeId ^ (storageNodeId >>> 32));
        result = 31 * result + (int) (volumeId ^ (volumeId >>> 32));
        return result;
    }
}
