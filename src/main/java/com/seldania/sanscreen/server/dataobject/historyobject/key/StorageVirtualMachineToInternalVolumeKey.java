/*
 * Keys a StorageVirtualMachineToInternalVolume link by a storage virtual machine id and an
 * internal volume id, both primitive longs, with value equality and a hash over both.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.StorageVirtualMachineToInternalVolume;

public class StorageVirtualMachineToInternalVolumeKey
        extends Key<StorageVirtualMachineToInternalVolume>
{
    private static final long serialVersionUID = 1L;

    private long storageVirtualMachineId;
    private long internalVolumeId;


    public StorageVirtualMachineToInternalVolumeKey(long storageVirtualMachineId, long internalVolumeId)
    {
        super(StorageVirtualMachineToInternalVolume.class);
        this.storageVirtualMachineId = storageVirtualMachineId;
        this.internalVolumeId = internalVolumeId;
    }

    public long getStorageVirtualMachineId()
    {
        return storageVirtualMachineId;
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
        // Exact class match. The internal volume id is then compared before the virtual machine
        // id, returning false at the first difference.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        StorageVirtualMachineToInternalVolumeKey that = (StorageVirtualMachineToInternalVolumeKey) o;

        if (internalVolumeId != that.internalVolumeId)
        {
            return false;
        }
        if (storageVirtualMachineId != that.storageVirtualMachineId)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // The virtual machine id is hashed first and multiplied by 31. Machine 1 and volume 10
        // give 31 + 10 = 41, while machine 10 and volume 1 give 311.
        int result = (int) (storageVirtualMachineId ^ (storageVirtualMachineId >>> 32));
        result = 31 * result + (int) (internalVolumeId ^ (internalVolumeId >>> 32));
        return result;
    }
}
