/*
 * Links one storage node id to one internal volume id as a history origin object keyed by that
 * pair. update takes the pair either from another instance or as explicit values, copying both and
 * marking the object updated only when either id differs.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.key.StorageNodeToInternalVolumeKey;

/**
 * Represents the linkage between storage nodes and internal volumes.
 */
public class StorageNodeToInternalVolume extends OriginObject {

    private static final long serialVersionUID = -8107952437731519211L;

    /**
     * Both ids are primitive longs, so they cannot be null and are compared with != in update.
     */
    private long storageNodeId;
    private long internalVolumeId;

    @SuppressWarnings("unused")
	private StorageNodeToInternalVolume() {
        // only to satisfy serializers
    }

    public StorageNodeToInternalVolume(long id, long originId, long storageNodeId, long internalVolumeId, int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {
        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.storageNodeId = storageNodeId;
        this.internalVolumeId = internalVolumeId;
    }

	public StorageNodeToInternalVolume(long id, long originId, long storageNodeId, long internalVolumeId) {
        super(id, originId);
        this.storageNodeId = storageNodeId;
        this.internalVolumeId = internalVolumeId;
    }

	@SuppressWarnings("unused")
	public boolean update(OriginObject other){
        // The cast throws ClassCastException when other is not of this link type.
        StorageNodeToInternalVolume otherNode = (StorageNodeToInternalVolume) other;
        return update(otherNode.getStorageNodeId(), otherNode.getInternalVolumeId());
    }

	/**
	 * The updated flag is reset first and set again only when either id differs.
	 */
	public boolean update(long storageNodeId, long internalVolumeId) {
		setUnchanged();
        if (this.storageNodeId != storageNodeId || this.internalVolumeId != internalVolumeId) {
            this.storageNodeId = storageNodeId;
            this.internalVolumeId = internalVolumeId;
            setUpdated();
        }
        // For stored ids (1, 9), update(1, 10) overwrites both and sets the flag, while update(1,
        // 9) leaves the flag cleared.
        return isUpdate();
    }

	@SuppressWarnings("unused")
	public long getInternalVolumeId() {
        return internalVolumeId;
    }

	@SuppressWarnings("unused")
	public void setInternalVolumeId(long internalVolumeId) {
        this.internalVolumeId = internalVolumeId;
    }

	@SuppressWarnings("unused")
	public long getStorageNodeId() {
        return storageNodeId;
    }

	@SuppressWarnings("unused")
	public void setStorageNodeId(long storageNodeId) {
        this.storageNodeId = storageNodeId;
    }

	@Override
	public Key getKey() {
		// Built from both ids, so an update that changes either id also changes the key.
		return new StorageNodeToInternalVolumeKey(storageNodeId, internalVolumeId);
	}

}
