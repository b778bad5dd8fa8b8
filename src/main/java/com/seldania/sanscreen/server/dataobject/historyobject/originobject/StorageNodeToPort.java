/*
 * Links one storage node id to one port id as a history origin object keyed by that pair. update
 * clears the change flag, then copies both ids and sets the flag only when either differs, and
 * returns isUpdate.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.key.StorageNodeToPortKey;

public class StorageNodeToPort extends OriginObject {

	private static final long serialVersionUID = 2746531336776683256L;
	/**
	 * Primitive longs, so neither id can be null.
	 */
	private long storageNodeId;
    private long portId;

    @SuppressWarnings("unused")
	private StorageNodeToPort() {
        // only to satisfy serializers
    }

    public StorageNodeToPort(long id, long originId, long storageNodeId, long portId, int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {
        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.storageNodeId = storageNodeId;
        this.portId = portId;
    }

	public StorageNodeToPort(long id, long originId, long storageNodeId, long portId) {
        super(id, originId);
        this.storageNodeId = storageNodeId;
        this.portId = portId;
    }

	@SuppressWarnings("unused")
	public boolean update(OriginObject other){
        StorageNodeToPort otherNode = (StorageNodeToPort) other;
        // Throws ClassCastException when other is not a StorageNodeToPort.
        return update(otherNode.getStorageNodeId(), otherNode.getPortId());
    }

	public boolean update(long storageNodeId, long portId) {
		setUnchanged();
        // Stored (3, 20) against update(3, 21) counts as a change because the port id differs;
        // both ids are then overwritten.
        if (this.storageNodeId != storageNodeId || this.portId != portId) {
            this.storageNodeId = storageNodeId;
            this.portId = portId;
            setUpdated();
        }
        // Returns the flag as left by setUnchanged and, on a difference, setUpdated.
        return isUpdate();
    }

	@SuppressWarnings("unused")
	public long getPortId() {
        return portId;
    }

	@SuppressWarnings("unused")
	public void setPortId(long portId) {
        this.portId = portId;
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
        // The key depends on both ids, so a changed port id yields a new key.
        return new StorageNodeToPortKey(storageNodeId, portId);
    }

}
