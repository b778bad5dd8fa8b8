package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.key.StoragePoolToDiskKey;

import java.io.Serializable;

/**
 * Link between one storage pool and one disk. It carries only the two ids, so its identity is the
 * pair.
 */
public class StoragePoolToDisk extends OriginObject implements Serializable
{

    private static final long serialVersionUID = 1L;
    private Long storagePoolId;
    private Long diskId;
    
    /**
     * Leaves both ids null. equals and hashCode handle null ids, and two such links compare equal
     * if the superclass state matches.
     */
    @SuppressWarnings("unused")
    private StoragePoolToDisk()
    {
        super();
    }

    /**
     * Constructor for creating new details.
     * 
     * @param id is the internal id of the object
     * @param originId is the origin ID of the object
     * @param storagePoolId is the ID of the StoragePool
     * @param diskId is the ID of the disk
     * @param createTime the time stamp when the entry was created
     * @param isCreate TRUE if this is a 'create' record
     * @param isTerminate TRUE if this is a 'terminate' record
     */
    public StoragePoolToDisk(Long id, Long originId, Long storagePoolId, Long diskId, int changeId, long startTime, long endTime, long createTime,
            boolean isCreate, boolean isTerminate)
    {
        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.storagePoolId = storagePoolId;
        this.diskId = diskId;
    }

    /**
     * Creates a copy of another StoragePoolToDisk, including its change id,
     * start, end and create times and its create/terminate flags.
     *  
     * @param runningCopy is the StoragePoolToDisk to copy
     */
    public StoragePoolToDisk(StoragePoolToDisk runningCopy)
    {
        this(
                runningCopy.getId(),
                runningCopy.getOriginId(),
                runningCopy.getStoragePoolId(),
                runningCopy.getDiskId(),
                runningCopy.getChangeId(),
                runningCopy.getStartTime(),
                runningCopy.getEndTime(),
                runningCopy.getCreateTime(),
                runningCopy.isCreateRecord(),
                runningCopy.isTerminateRecord());
    }

    /**
     * Passes only id and originId to the superclass. Change id, times and flags are not supplied
     * here.
     */
    public StoragePoolToDisk(Long id, Long originId, Long storagePoolId, Long diskId)
    {
        super(id, originId);
        this.storagePoolId = storagePoolId;
        this.diskId = diskId;
    }
    
    /**
     * Does not compare against the other object; only resets the change state.
     */
    @Override
    public boolean update(OriginObject originObject)
    {
    	// The argument is never read, so a differing storagePoolId or diskId in it is not copied
    	// onto this link.
    	setUnchanged();
    	return isUpdate();
	}

	@Override
    public Key getKey()
    {
        // Two links with the same pool and disk ids share a key even if their own ids or times
        // differ.
        return new StoragePoolToDiskKey(storagePoolId, diskId);
    }

    public Long getStoragePoolId()
    {
        return storagePoolId;
    }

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

    /**
     * Exact class match plus superclass state. Both ids are compared null-safely.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        StoragePoolToDisk that = (StoragePoolToDisk) o;

        if (diskId != null ? !diskId.equals(that.diskId) : that.diskId != null)
            return false;
        if (storagePoolId != null ? !storagePoolId.equals(that.storagePoolId) : that.storagePoolId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + (storagePoolId != null ? storagePoolId.hashCode() : 0);
        result = 31 * result + (diskId != null ? diskId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        // Prints only the two link ids, not the superclass state.
        return "StoragePoolToDisk{" +
                "storagePoolId=" + storagePoolId +
                ", diskId=" + diskId +
                '}';
    }

}
