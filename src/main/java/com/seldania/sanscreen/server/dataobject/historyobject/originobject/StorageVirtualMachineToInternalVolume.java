/*
 * Relation record mapping one storage virtual machine id to one internal volume id, with the
 * history metadata of OriginObject. Both ids are primitive longs, so they are never null and
 * default to 0. update() compares the pair, replaces both ids and marks the record updated only
 * when either differs. The key is built from the same pair.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.key.StorageVirtualMachineToInternalVolumeKey;

/**
 * The <code>StorageVirtualMachineToInternalVolume</code> class is a mapping
 * object from storage virtual machine objects to internal volumes.
 */
public class StorageVirtualMachineToInternalVolume extends OriginObject {

    private static final long serialVersionUID = 1L;

    /**
     * Primitive, so the private constructor leaves it at 0.
     */
    private long storageVirtualMachineId;
    /** The internal volume id to map with virtual machine */
    private long internalVolumeId;

    @SuppressWarnings("unused")
    private StorageVirtualMachineToInternalVolume()
    {
        super();
    }

    public StorageVirtualMachineToInternalVolume(long id,
												 long originId,
												 long storageVirtualMachineId,
												 long internalVolumeId,
												 int changeId, long startTime,
												 long endTime, long createTime,
												 boolean isCreate,
												 boolean isTerminate)
    {
        // Long.valueOf boxes the primitive ids for the base constructor; the change id, times and
        // flags are passed through.
        super(Long.valueOf(id), Long.valueOf(originId), changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.storageVirtualMachineId = storageVirtualMachineId;
        this.internalVolumeId = internalVolumeId;
    }

    public StorageVirtualMachineToInternalVolume(long id,
                                                 long originId,
                                                 long storageVirtualMachineId,
                                                 long internalVolumeId)
    {
        super(Long.valueOf(id), Long.valueOf(originId));
        this.storageVirtualMachineId = storageVirtualMachineId;
        this.internalVolumeId = internalVolumeId;
    }

    @Override
    public boolean update(OriginObject newDataObject)
    {
        // Throws ClassCastException if the argument is a different OriginObject type.
        StorageVirtualMachineToInternalVolume other = (StorageVirtualMachineToInternalVolume)newDataObject;

        return update(other.getStorageVirtualMachineId(), other.getInternalVolumeId());
    }

    /**
     * Example: stored (5, 9) with new (5, 10) replaces both ids and reports an update. New (5, 9)
     * leaves the record unchanged.
     */
    public boolean update(long storageVirtualMachineId, long internalVolumeId)
    {

        // is there a update to an existing map
        setUnchanged();

        // these are the only attributes that can change (and the change
        // indicates that they point to a different objects).
        if ((this.storageVirtualMachineId != storageVirtualMachineId) ||
        	(this.internalVolumeId != internalVolumeId))
        {
            this.storageVirtualMachineId = storageVirtualMachineId;
            this.internalVolumeId = internalVolumeId;
            setUpdated();
        }
        return isUpdate();
    }

    public long getInternalVolumeId()
    {
        return internalVolumeId;
    }

    public void setInternalVolumeId(long internalVolumeId)
    {
        this.internalVolumeId = internalVolumeId;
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
    public Key getKey() {
        // Built from both ids on each call, so a successful update changes the key.
        return new StorageVirtualMachineToInternalVolumeKey(this.storageVirtualMachineId,
                this.internalVolumeId);
    }
}
