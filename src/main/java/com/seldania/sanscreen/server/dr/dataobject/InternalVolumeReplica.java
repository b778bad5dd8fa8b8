/*
 * A history record of replication between two internal volumes, holding the storages at each end,
 * the replication mode and the technology. Its key, used to match records of the same
 * relationship, is built from the source and target internal volume ids alone. By contrast, equals
 * and hashCode compare the inherited history state and all six fields, and isLocal reports whether
 * both ends sit on the same storage.
 */
package com.seldania.sanscreen.server.dr.dataobject;

import com.soltevo.oci.platform.common.ServerConstant;
import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

public class InternalVolumeReplica extends HistoryObject {
	private static final long serialVersionUID = 1L;
	
	private Long sourceStorageId;
	private Long sourceInternalVolumeId;
	private Long targetStorageId;
	private Long targetInternalVolumeId;
	private String mode;
	private String technology;
	
	/**
	 * Sets the full history state (change id, start, end and create times, create and terminate
	 * flags) through the superclass, then the replica fields.
	 */
	public InternalVolumeReplica(Long id, Long sourceStorageId, Long sourceInternalVolumeId, Long targetStorageId, Long targetInternalVolumeId, String mode, String technology, int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {
		super(id, changeId, startTime, endTime, createTime, isCreate, isTerminate);

		this.sourceStorageId = sourceStorageId;
		this.sourceInternalVolumeId = sourceInternalVolumeId;
		this.targetStorageId = targetStorageId;
		this.targetInternalVolumeId = targetInternalVolumeId;
		this.mode = mode;
		this.technology = technology;
	}
	/**
	 * Only the id goes to the superclass, so the other history state keeps whatever the superclass
	 * constructor gives it.
	 */
	public InternalVolumeReplica(Long id, Long sourceStorageId, Long sourceInternalVolumeId, Long targetStorageId, Long targetInternalVolumeId, String mode, String technology) {
		super(id);

		this.sourceStorageId = sourceStorageId;
		this.sourceInternalVolumeId = sourceInternalVolumeId;
		this.targetStorageId = targetStorageId;
		this.targetInternalVolumeId = targetInternalVolumeId;
		this.mode = mode;
		this.technology = technology;
	}
	/**
	 * Passes ServerConstant.LONG_NULL_ID as the id.
	 */
	public InternalVolumeReplica(Long sourceStorageId, Long sourceInternalVolumeId, Long targetStorageId, Long targetInternalVolumeId, String mode, String technology) {
		this(ServerConstant.LONG_NULL_ID, sourceStorageId, sourceInternalVolumeId, targetStorageId, targetInternalVolumeId, mode, technology);
	}

	/**
	 * Storages, mode and technology are left out, so two records that differ only in mode produce
	 * equal keys.
	 */
	@Override
	public Key getKey() {
		return new InternalVolumeReplicaKey(sourceInternalVolumeId, targetInternalVolumeId);
	}

	public Long getSourceStorageId() {
		return sourceStorageId;
	}
	public void setSourceStorageId(Long sourceStorageId) {
		this.sourceStorageId = sourceStorageId;
	}
	public Long getSourceInternalVolumeId() {
		return sourceInternalVolumeId;
	}
	public void setSourceInternalVolumeId(Long sourceInternalVolumeId) {
		this.sourceInternalVolumeId = sourceInternalVolumeId;
	}
	public Long getTargetStorageId() {
		return targetStorageId;
	}
	public void setTargetStorageId(Long targetStorageId) {
		this.targetStorageId = targetStorageId;
	}
	public Long getTargetInternalVolumeId() {
		return targetInternalVolumeId;
	}
	public void setTargetInternalVolumeId(Long targetInternalVolumeId) {
		this.targetInternalVolumeId = targetInternalVolumeId;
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
	 * Needs a non-null source storage id, because equals is called on it.
	 */
	public boolean isLocal() {
		return sourceStorageId.equals(targetStorageId);
	}
	
	/**
	 * Checks the inherited state first, then each field by calling equals on this object's value,
	 * so all six fields must be non-null here.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof InternalVolumeReplica)) {
			return false;
		}

		if (!super.equals(o)) {
			return false;
		}
		InternalVolumeReplica that = (InternalVolumeReplica) o;

		if (!sourceStorageId.equals(that.sourceStorageId)) {
			return false;
		}
		if (!sourceInternalVolumeId.equals(that.sourceInternalVolumeId)) {
			return false;
		}
		if (!mode.equals(that.mode)) {
			return false;
		}
		if (!targetInternalVolumeId.equals(that.targetInternalVolumeId)) {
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
	 * Each Long is cast to int, which keeps only its low 32 bits: 4294967297 and 1 both add 1.
	 * Equal objects still hash alike, since equals compares the full values.
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (int) sourceInternalVolumeId.longValue();
		result = 31 * result + (int) sourceStorageId.longValue();
		result = 31 * result + mode.hashCode();
		result = 31 * result + (int) targetInternalVolumeId.longValue();
		result = 31 * result + (int) targetStorageId.longValue();
		result = 31 * result + technology.hashCode();
		return result;
	}
}
