/*
 * Links one storage node id to one storage pool id as a history origin object keyed by that pair.
 * Both update methods end in the two-id form, which resets the change flag, compares the ids and,
 * only on a difference, overwrites both and sets the flag before returning isUpdate.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.key.StorageNodeToStoragePoolKey;

public class StorageNodeToStoragePool extends OriginObject {

	private static final long serialVersionUID = -6952702260748704096L;

	/**
	 * Primitive longs, so 0 is a possible id and null is not.
	 */
	private long storageNodeId;
    private long storagePoolId;

    @SuppressWarnings("unused")
	private StorageNodeToStoragePool() {
        // only to satisfy serializers
    }

    public StorageNodeToStoragePool(long id, long originId, long storageNodeId, long storagePoolId, int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {
        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.storageNodeId = storageNodeId;
        this.storagePoolId = storagePoolId;
    }

	public StorageNodeToStoragePool(long id, long originId, long storageNodeId, long storagePoolId) {
        super(id, originId);
        this.storageNodeId = storageNodeId;
        this.storagePoolId = storagePoolId;
    }

	@SuppressWarnings("unused")
	public boolean update(OriginObject other){
        // The cast throws ClassCastException when other is not a StorageNodeToStoragePool.
        StorageNodeToStoragePool otherNode = (StorageNodeToStoragePool) other;
        return update(otherNode.getStorageNodeId(), otherNode.getStoragePoolId());
    }

	public boolean update(long storageNodeId, long storagePoolId) {
		// Resetting first makes the returned flag depend only on the comparison in this call.
		setUnchanged();
        // For stored (4, 8), update(5, 8) is a change because the node id differs, and both fields
        // are rewritten.
        if (this.storageNodeId != storageNodeId || this.storagePoolId != storagePoolId) {
            this.storageNodeId = storageNodeId;
            this.storagePoolId = storagePoolId;
            setUpdated();
        }
        return isUpdate();
    }

	@SuppressWarnings("unused")
	public long getStoragePoolId() {
        return storagePoolId;
    }

	@SuppressWarnings("unused")
	public void setStoragePoolId(long storagePoolId) {
        this.storagePoolId = storagePoolId;
    }

	@SuppressWarnings("unused")
	public long getStorageNodeId() {
        return storageNodeId;
    }

	@SuppressWarnings("unused")
	public void setStorageNodeId(long storageNodeId) {
        this.storageNodeId = storageNodeId;
    }

	@Override public Key getKey() {
        // The key is built from both ids, so records with the same node and pool share a key
        // regardless of object id.
        return new StorageNodeToStoragePoolKey(storageNodeId, storagePoolId);
    }
}
