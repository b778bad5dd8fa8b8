/*
 * One observed pipe between two protocol end points on a storage system. It is keyed by the
 * storage id and the source and target end point ids. Only bidirectional, autoRecover and
 * operationalStatus are treated as content: update copies them from another pipe and reports
 * whether any of them differed. The key fields change only through setters. The copy constructor
 * sends every field, time and flag of the other pipe through the full constructor.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.key.NetworkPipeKey;
import com.seldania.sanscreen.types.OperationalStatusType;

public class NetworkPipe extends OriginObject {

	private static final long serialVersionUID = 1L;

	private Long storageId; // points to StorageSystem identity, used for uniqueness
	
	/**
	 * id of the source port, can change over time
	 * id of the target port, can change over time
	 */
	private Long sourcePepId, targetPepId;
	
	/**
	 * true if pipe is bi-directional, false if it is uni-directional (default).
	 */
	private boolean bidirectional;
	
	/**
	 * true if pipe can automatically be restored, false if an administration has to enable the pipe again (default).
	 */
	private boolean autoRecover;
	
	/**
	 * operational status of the pipe, never null
	 */
	private OperationalStatusType operationalStatus;

	@SuppressWarnings("unused")
	private NetworkPipe() { }

	public NetworkPipe(Long id, Long originId, Long storageId, Long sourcePepId, Long targetPepId, boolean bidirectional, boolean autoRecover, OperationalStatusType operationalStatus,
			int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {
		super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
		this.storageId = storageId;
		this.sourcePepId = sourcePepId;
		this.targetPepId = targetPepId;
		this.bidirectional = bidirectional;
		this.autoRecover = autoRecover;
		this.operationalStatus = operationalStatus;
		// This check runs only when the JVM has assertions enabled. update later calls equals on
		// this field, so it needs a non-null status either way.
		assert operationalStatus != null;
	}

	public NetworkPipe(Long id, Long originId, Long storageId, Long sourcePepId, Long targetPepId, boolean bidirectional, boolean autoRecover, OperationalStatusType operationalStatus) {
		super(id, originId);
		this.storageId = storageId;
		this.sourcePepId = sourcePepId;
		this.targetPepId = targetPepId;
		this.bidirectional = bidirectional;
		this.autoRecover = autoRecover;
		this.operationalStatus = operationalStatus;
		assert operationalStatus != null;
	}

	/**
	 * Copies the other pipe's values into a new object. The status reference is assigned, not
	 * cloned, and the history values such as change id, times and the create and terminate flags
	 * carry over.
	 */
	public NetworkPipe(NetworkPipe other) {
		this(other.getId(),
				other.getOriginId(),
				other.getStorageId(),
				other.getSourcePepId(),
				other.getTargetPepId(),
				other.isBidirectional(),
				other.isAutoRecover(),
				other.getOperationalStatus(),
				other.getChangeId(),
				other.getStartTime(),
				other.getEndTime(),
				other.getCreateTime(),
				other.isCreateRecord(),
				other.isTerminateRecord());
	}
	
	@Override
	public Key getKey() {
		// sourcePepId and targetPepId have setters, so changing either one after the pipe is
		// stored by key changes the key it reports.
		return new NetworkPipeKey(storageId, sourcePepId, targetPepId);
	}

	public Long getSourcePepId() {
		return sourcePepId;
	}

	public Long getStorageId() {
		return storageId;
	}

	public void setStorageId(Long storageId) {
		this.storageId = storageId;
	}

	public Long getTargetPepId() {
		return targetPepId;
	}
	
	public void setTargetPepId(Long targetPepId) {
		this.targetPepId = targetPepId;
	}

	public boolean isBidirectional() {
		return bidirectional;
	}

	public void setBidirectional(boolean bidirectional) {
		this.bidirectional = bidirectional;
	}

	public boolean isAutoRecover() {
		return autoRecover;
	}

	public void setAutoRecover(boolean autoRecover) {
		this.autoRecover = autoRecover;
	}

	public OperationalStatusType getOperationalStatus() {
		return operationalStatus;
	}

	public void setOperationalStatus(OperationalStatusType operationalStatus) {
		this.operationalStatus = operationalStatus;
	}

	public void setSourcePepId(Long sourcePepId) {
		this.sourcePepId = sourcePepId;
	}

	@Override
	public boolean update(OriginObject other) {
		// The cast is unchecked, so passing a different OriginObject subtype throws
		// ClassCastException.
		NetworkPipe networkPipe = (NetworkPipe) other;
		return update(networkPipe.isBidirectional(),
				networkPipe.isAutoRecover(),
				networkPipe.getOperationalStatus());
	}

	/**
	 * Example: the current values are (false, false, S) and the new ones are (false, true, S).
	 * autoRecover differs, so all three values are written and setUpdated runs. If all three
	 * match, nothing is written.
	 */
	public boolean update(boolean new_bidirectional,
						  boolean new_autoRecover,
						  OperationalStatusType new_operationalStatus) {
		// Reset runs before comparing, so the returned state describes only this call.
		setUnchanged();
		if (!getOperationalStatus().equals(new_operationalStatus) ||
				isAutoRecover() != new_autoRecover ||
				isBidirectional() != new_bidirectional) {
			setBidirectional(new_bidirectional);
			setAutoRecover(new_autoRecover);
			setOperationalStatus(new_operationalStatus);
			setUpdated();
		}
		return isUpdate();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof NetworkPipe))
			return false;
		if (!super.equals(o))
			return false;
		NetworkPipe networkPipe = (NetworkPipe) o;
		// Adds only sourcePepId and storageId to the parent's comparison. Two pipes that differ
		// only in target end point, direction, recovery or status therefore compare equal. Both
		// fields must be non-null on this side.
		return sourcePepId.equals(networkPipe.sourcePepId) &&
				storageId.equals(networkPipe.storageId);
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals with multiplier 29, so equal pipes get equal hashes.
		int result = super.hashCode();
		result = 29 * result + sourcePepId.hashCode();
		result = 29 * result + storageId.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return "NetworkPipe{" +
				"objId='" + getId() + '\'' +
				", storageId=" + storageId +
				", sourcePepId=" + sourcePepId +
				", targetPepId=" + targetPepId +
				", bidirectional=" + bidirectional +
				", autoRecover=" + autoRecover +
				", operationalStatus=" + operationalStatus +
				'}';
	}
}
