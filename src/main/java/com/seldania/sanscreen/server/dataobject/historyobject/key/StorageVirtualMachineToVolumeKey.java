/*
 * Keys a StorageVirtualMachineToVolume link by a storage virtual machine id and a volume id held
 * as primitive longs, comparing and hashing them by value.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.StorageVirtualMachineToVolume;

public class StorageVirtualMachineToVolumeKey
        extends Key<StorageVirtualMachineToVolume>
{
    private static final long serialVersionUID = 1L;

    private long storageVirtualMachineId;
    private long volumeId;

    /**
     * Ids are stored as given; zero and negative values are accepted, as nothing here checks the
     * range.
     */
    public StorageVirtualMachineToVolumeKey(long storageVirtualMachineId, long volumeId)
    {
        super(StorageVirtualMachineToVolume.class);
        this.storageVirtualMachineId = storageVirtualMachineId;
        this.volumeId = volumeId;
    }

    public long getStorageVirtualMachineId()
    {
        return storageVirtualMachineId;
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
        // A null argument or any other class, including a subclass, is unequal.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        StorageVirtualMachineToVolumeKey that = (StorageVirtualMachineToVolumeKey) o;

        if (storageVirtualMachineId != that.storageVirtualMachineId)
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
        // Machine 4 and volume 9 give 31*4 + 9 = 133. For large folded ids the int multiply may
        // overflow, which only wraps the hash.
        int result = (int) (storageVirtualMachineId ^ (storageVirtualMachineId >>> 32));
        result = 31 * result + (int) (volumeId ^ (volumeId >>> 32));
        return result;
    }
}
