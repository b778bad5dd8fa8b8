/*
 * Relation record mapping one storage virtual machine id to one storage pool id, with the history
 * metadata of OriginObject. The ids are primitive longs that default to 0. update() replaces both
 * ids and marks the record updated only when either differs. getKey derives the key from the same
 * pair.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.key.StorageVirtualMachineToStoragePoolKey;

/**
 * The <code>StorageVirtualMachineToStoragePool</code> class is a mapping object
 * from storage virtual machine objects to storage pools.
 */
public class StorageVirtualMachineToStoragePool extends OriginObject
{

    private static final long serialVersionUID = 1L;

    /**
     * Primitive, so the private constructor leaves it at 0.
     */
    private long storageVirtualMachineId;
    /**
     * The storage pool id to map with virtual machine
     */
    private long storagePoolId;

    /**
     * Relies on the implicit no-argument super constructor and leaves both ids at 0.
     */
    @SuppressWarnings("unused")
    private StorageVirtualMachineToStoragePool()
    {
    }

    public StorageVirtualMachineToStoragePool(long id,
            long originId,
            long storageVirtualMachineId,
            long storagePoolId,
            int changeId,
            long startTime,
            long endTime,
            long createTime,
            boolean isCreate,
            boolean isTerminate)
    {
        // Boxes the ids with Long.valueOf for the base constructor, along with the change id,
        // times and flags.
        super(Long.valueOf(id), Long.valueOf(originId), changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.storageVirtualMachineId = storageVirtualMachineId;
        this.storagePoolId = storagePoolId;
    }

    public StorageVirtualMachineToStoragePool(long id,
            long originId,
            long storageVirtualMachineId,
            long storagePoolId)
    {
        super(Long.valueOf(id), Long.valueOf(originId));
        this.storageVirtualMachineId = storageVirtualMachineId;
        this.storagePoolId = storagePoolId;
    }

    @Override
    public boolean update(OriginObject newDataObject)
    {
        // Throws ClassCastException if the argument is a different OriginObject type.
        StorageVirtualMachineToStoragePool other = (StorageVirtualMachineToStoragePool)newDataObject;

        return update(other.getStorageVirtualMachineId(), other.getStoragePoolId());
    }

    /**
     * Example: stored (3, 7) with new (4, 7) replaces both ids and reports an update. New (3, 7)
     * only clears the change state.
     */
    public boolean update(long storageVirtualMachineId, long storagePoolId)
    {

        // is there a update to an existing map
        setUnchanged();

        // these are the only attributes that can change (and the change
        // indicates that they point to a different objects).
        if ((this.storageVirtualMachineId != storageVirtualMachineId) ||
                (this.storagePoolId != storagePoolId))
        {
            this.storageVirtualMachineId = storageVirtualMachineId;
            this.storagePoolId = storagePoolId;
            setUpdated();
        }
        return isUpdate();
    }

    public long getStoragePoolId()
    {
        return storagePoolId;
    }

    public void setStoragePoolId(long storagePoolId)
    {
        this.storagePoolId = storagePoolId;
    }

    public long getStorageVirtualMachineId()
    {
        return storageVirtualMachineId;
    }

    public void setStorageVirtualMachineId(long storageVirtualMachineId)
    {
        this.storageVirtualMachineId = storageVirtualMachineId;
    }

    @Override
    public Key getKey()
    {
        // A new key from both ids on each call; after a successful update it no longer matches one
        // obtained earlier.
        return new StorageVirtualMachineToStoragePoolKey(this.storageVirtualMachineId,
                this.storagePoolId);
    }
}
