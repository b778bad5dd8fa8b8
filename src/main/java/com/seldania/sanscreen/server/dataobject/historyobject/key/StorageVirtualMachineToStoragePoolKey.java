/*
 * Keys a StorageVirtualMachineToStoragePool link by a storage virtual machine id and a storage
 * pool id held as primitive longs, with equality and hashing over both.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.StorageVirtualMachineToStoragePool;

public class StorageVirtualMachineToStoragePoolKey extends Key<StorageVirtualMachineToStoragePool>
{
    private static final long serialVersionUID = 1L;

    private long storageVirtualMachineId;
    private long storagePoolId;

    public StorageVirtualMachineToStoragePoolKey(long storageVirtualMachineId, long storagePoolId)
    {
        super(StorageVirtualMachineToStoragePool.class);
        this.storageVirtualMachineId = storageVirtualMachineId;
        this.storagePoolId = storagePoolId;
    }

    public long getStorageVirtualMachineId()
    {
        return storageVirtualMachineId;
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
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        StorageVirtualMachineToStoragePoolKey that = (StorageVirtualMachineToStoragePoolKey) o;

        // Returns false as soon as the machine ids differ; otherwise the result is just whether
        // the pool ids match.
        if (storageVirtualMachineId != that.storageVirtualMachineId)
        {
            return false;
        }
        return storagePoolId == that.storagePoolId;
    }

    @Override
    public int hashCode()
    {
        // Equal keys always share a hash because both methods read the same two fields. Machine 2
        // and pool 7 give 31*2 + 7 = 69.
        int result = (int) (storageVirtualMachineId ^ (storageVirtualMachineId >>> 32));
        result = 31 * result + (int) (storagePoolId ^ (storagePoolId >>> 32));
        return result;
    }
}
