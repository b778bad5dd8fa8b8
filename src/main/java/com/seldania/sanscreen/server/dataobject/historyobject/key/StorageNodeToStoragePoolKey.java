/*
 * Keys a StorageNodeToStoragePool link by two primitive long ids, a storage node and a storage
 * pool, with value equality and hashing over both.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.StorageNodeToStoragePool;

public class StorageNodeToStoragePoolKey
        extends Key<StorageNodeToStoragePool>
{
    private static final long serialVersionUID = 7214831773674178794L;
    private long storageNodeId;
    private long storagePoolId;


    public StorageNodeToStoragePoolKey(long storageNodeId, long storagePoolId)
    {
        super(StorageNodeToStoragePool.class);
        this.storageNodeId = storageNodeId;
        this.storagePoolId = storagePoolId;
    }

    public long getStorageNodeId()
    {
        return storageNodeId;
    }

    public long getStoragePoolId()
    {
        return storagePoolId;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Only an object of exactly this class can match, since getClass() must be identical.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        StorageNodeToStoragePoolKey that = (StorageNodeToStoragePoolKey) o;

        if (storageNodeId != that.storageNodeId)
        {
            return false;
        }
        if (storagePoolId != that.storagePoolId)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Each long is reduced to an int by XOR-ing its high half into its low half. For example,
        // node 1L << 32 gives (int)(2^32 ^ 1) = 1, and with pool 0 the result is 31.
        int result = (int) (storageNodeId ^ (storageNodeId >>> 32));
        result = 31 * result + (int) (storagePoolId ^ (storagePoolId >>> 32));
        return result;
    }
}
