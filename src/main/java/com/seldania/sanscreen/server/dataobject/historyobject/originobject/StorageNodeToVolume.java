/*
 * Links one storage node id to one volume id as a history origin object keyed by that pair. update
 * takes the pair from another instance or as explicit values; the flag is handled as its own
 * comment states, and the result is isUpdate.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.key.StorageNodeToVolumeKey;

public class StorageNodeToVolume extends OriginObject {

    private static final long serialVersionUID = 6186879508177996450L;

    /**
     * Primitive longs, so neither id can be null and both are compared with !=.
     */
    private long storageNodeId;
    private long volumeId;

    @SuppressWarnings("unused")
	private StorageNodeToVolume() {
        // only to satisfy serializers
    }

    public StorageNodeToVolume(long id, long originId, long storageNodeId, long volumeId, int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {
        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.storageNodeId = storageNodeId;
        this.volumeId = volumeId;
    }

	public StorageNodeToVolume(long id, long originId, long storageNodeId, long volumeId) {
        super(id, originId);
        this.storageNodeId = storageNodeId;
        this.volumeId = volumeId;
    }

	@SuppressWarnings("unused")
	public boolean update(OriginObject other){
        // Throws ClassCastException when other is not a StorageNodeToVolume.
        StorageNodeToVolume otherNode = (StorageNodeToVolume) other;
        return update(otherNode.getStorageNodeId(), otherNode.getVolumeId());
    }

	/**
	 * The updated flag is reset first and set again only when either id differs.
	 */
	public boolean update(long storageNodeId, long volumeId) {
		setUnchanged();
        // For stored (2, 6), update(2, 6) leaves the flag cleared, while update(2, 7) overwrites
        // both ids and sets it.
        if (this.storageNodeId != storageNodeId || this.volumeId != volumeId) {
            this.storageNodeId = storageNodeId;
            this.volumeId = volumeId;
            setUpdated();
        }
        return isUpdate();
    }

	@SuppressWarnings("unused")
	public long getVolumeId() {
        return volumeId;
    }

	@SuppressWarnings("unused")
	public void setVolumeId(long volumeId) {
        this.volumeId = volumeId;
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
		// Built from both ids, so a volume change through update also changes the key this record
		// is looked up by.
		return new StorageNodeToVolumeKey(storageNodeId, volumeId);
	}
}
