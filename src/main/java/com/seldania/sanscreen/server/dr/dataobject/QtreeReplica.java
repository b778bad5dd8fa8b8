/*
 * A history record of replication between two qtrees, holding the storages at each end, the
 * replication mode and the technology. Its key covers only the source and target qtree ids, while
 * equals and hashCode compare the inherited history state and all six fields. There is no locality
 * check here, unlike the internal volume record.
 */
package com.seldania.sanscreen.server.dr.dataobject;

import com.soltevo.oci.platform.common.ServerConstant;
import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

public class QtreeReplica extends HistoryObject {
	private static final long serialVersionUID = 1L;
	
	private Long sourceStorageId;
	private Long sourceQtreeId;
	private Long targetStorageId;
	private Long targetQtreeId;
	private String mode;
	private String technology;
	
	/**
	 * Passes the full history state (change id, times, create and terminate flags) to the
	 * superclass before setting the replica fields.
	 */
	public QtreeReplica(Long id, Long sourceStorageId, Long sourceQtreeId, Long targetStorageId, Long targetQtreeId, String mode, String technology, int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {
		super(id, changeId, startTime, endTime, createTime, isCreate, isTerminate);

		this.sourceStorageId = sourceStorageId;
		this.sourceQtreeId = sourceQtreeId;
		this.targetStorageId = targetStorageId;
		this.targetQtreeId = targetQtreeId;
		this.mode = mode;
		this.technology = technology;
	}
	/**
	 * Hands only the id to the superclass.
	 */
	public QtreeReplica(Long id, Long sourceStorageId, Long sourceQtreeId, Long targetStorageId, Long targetQtreeId, String mode, String technology) {
		super(id);

		this.sourceStorageId = sourceStorageId;
		this.sourceQtreeId = sourceQtreeId;
		this.targetStorageId = targetStorageId;
		this.targetQtreeId = targetQtreeId;
		this.mode = mode;
		this.technology = technology;
	}
	/**
	 * Uses ServerConstant.LONG_NULL_ID for the id.
	 */
	public QtreeReplica(Long sourceStorageId, Long sourceQtreeId, Long targetStorageId, Long targetQtreeId, String mode, String technology) {
		this(ServerConstant.LONG_NULL_ID, sourceStorageId, sourceQtreeId, targetStorageId, targetQtreeId, mode, technology);
	}

	/**
	 * Two records with the same qtree pair but different storages, mode or technology have equal
	 * keys.
	 */
	@Override
	public Key getKey() {
		return new QtreeReplicaKey(sourceQtreeId, targetQtreeId);
	}

	public Long getSourceStorageId() {
		return sourceStorageId;
	}
	public void setSourceStorageId(Long sourceStorageId) {
		this.sourceStorageId = sourceStorageId;
	}
	public Long getSourceQtreeId() {
		return sourceQtreeId;
	}
	public void setSourceQtreeId(Long sourceQtreeId) {
		this.sourceQtreeId = sourceQtreeId;
	}
	public Long getTargetStorageId() {
		return targetStorageId;
	}
	public void setTargetStorageId(Long targetStorageId) {
		this.targetStorageId = targetStorageId;
	}
	public Long getTargetQtreeId() {
		return targetQtreeId;
	}
	public void setTargetQtreeId(Long targetQtreeId) {
		this.targetQtreeId = targetQtreeId;
	}
	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	
	public String getTechnology() {
		return technology;
	}
	public void setTechnology(String technology) {
		this.technology = technology;
	}
	
	/**
	 * Requires all six fields to be non-null, because each is compared by calling equals on this
	 * object's value.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof QtreeReplica)) {
			return false;
		}

		if (!super.equals(o)) {
			return false;
		}
		QtreeReplica that = (QtreeReplica) o;

		if (!sourceStorageId.equals(that.sourceStorageId)) {
			return false;
		}
		if (!sourceQtreeId.equals(that.sourceQtreeId)) {
			return false;
		}
		if (!mode.equals(that.mode)) {
			return false;
		}
		if (!targetQtreeId.equals(that.targetQtreeId)) {
			return false;
		}
		if (!targetStorageId.equals(that.targetStorageId)) {
			return false;
		}
		if (!technology.equals(that.technology)) {
			return false;
		}

		return true;
	}

	/**
	 * Longs are cast to int, keeping the low 32 bits, so ids 1 and 4294967297 add the same term;
	 * this stays consistent with equals.
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (int) sourceQtreeId.longValue();
		result = 31 * result + (int) sourceStorageId.longValue();
		result = 31 * result + mode.hashCode();
		result = 31 * result + (int) targetQtreeId.longValue();
		result = 31 * result + (int) targetStorageId.longValue();
		result = 31 * result + technology.hashCode();
		return result;
	}
}
