/*
 * Stores a link between a storage virtual machine id and a volume id as a history origin object
 * whose key is that id pair. The reporting constructor passes change id, times and
 * create/terminate flags to the superclass, while the detection constructor passes only id and
 * origin id. update copies both ids from another record when either one differs, and it sets the
 * change flag through the superclass.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.key.StorageVirtualMachineToVolumeKey;

/**
 * Edge between a Storage Virtual Machine and its Volume.
 */
public class StorageVirtualMachineToVolume extends OriginObject {
    private static final long serialVersionUID = 1L;

    private long storageVirtualMachineId;
    private long volumeId;

    /**
     * Leaves both ids at 0 and cannot be called from outside the class.
     */
    private StorageVirtualMachineToVolume() {
    }

    /** Reporting constructor */
    public StorageVirtualMachineToVolume(long id, long originId, long storageVirtualMachineId, long volumeId,
                                         int changeId, long startTime, long endTime, long createTime,
                                         boolean isCreate, boolean isTerminate) {
        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.storageVirtualMachineId = storageVirtualMachineId;
        this.volumeId = volumeId;
    }

    /** detection constructor */
    public StorageVirtualMachineToVolume(long id, long originId, long storageVirtualMachineId, long volumeId) {
        super(id, originId);
        this.storageVirtualMachineId = storageVirtualMachineId;
        this.volumeId = volumeId;
    }

    /**
     * @see com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject#update(com.seldania.sanscreen
     * .server.dataobject.historyobject.originobject.OriginObject)
     */
    @Override
    public boolean update(OriginObject other) {
        // The cast is unchecked, so any other OriginObject subtype throws ClassCastException here.
        StorageVirtualMachineToVolume otherSvm = (StorageVirtualMachineToVolume) other;
        return update(otherSvm.getStorageVirtualMachineId(), otherSvm.getVolumeId());
    }

    /**
     * @return true if this OriginObject provider was updated.
     */
    public boolean update(long storageVirtualMachineId, long volumeId) {
        // The flag is cleared first, so when the ids are equal the method returns the unchanged
        // state. Example: stored (5, 7) against given (5, 8) differ, so both ids are replaced and
        // setUpdated runs.
        setUnchanged();
        if (this.storageVirtualMachineId != storageVirtualMachineId ||
            this.volumeId != volumeId) {
            // Both ids form the key, so an update here changes what getKey returns afterwards.
            this.storageVirtualMachineId = storageVirtualMachineId;
            this.volumeId = volumeId;
            setUpdated();
        }
        return isUpdate();
    }

    public long getVolumeId() {
        return volumeId;
    }

    /**
     * The setters assign directly and leave alone the change flag that update maintains.
     */
    public void setVolumeId(long volumeId) {
        this.volumeId = volumeId;
    }

    public long getStorageVirtualMachineId() {
        return storageVirtualMachineId;
    }

    public void setStorageVirtualMachineId(long storageVirtualMachineId) {
        this.storageVirtualMachineId = storageVirtualMachineId;
    }

    /** @see OriginObject#getKey() */
    @Override
    public Key getKey() {
        // Builds a new key object on each call from the current pair of ids.
        return new StorageVirtualMachineToVolumeKey(storageVirtualMachineId, volumeId);
    }

}
