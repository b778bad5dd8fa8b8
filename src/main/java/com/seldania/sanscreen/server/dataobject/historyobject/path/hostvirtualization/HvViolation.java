/*
 * Builds violations for host virtualization. The technology type comes from the violation type
 * rather than from a caller, and the key is taken from host, storage, volume and violation type.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.path.hostvirtualization;

import com.seldania.sanscreen.server.dataobject.historyobject.key.AbstractViolationKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.hostvirtualization.HvViolationKey;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.TechnologyType;
import com.seldania.sanscreen.server.dataobject.historyobject.path.Violation;
import com.seldania.sanscreen.types.ViolationType;

public class HvViolation extends Violation {

	private static final long serialVersionUID = 1L;

	public HvViolation(final Long id, final ViolationType violationType, final Long hostId, final Long storageId,
			final Long volumeId, final int changeId, final long startTime, final long endTime, final long createTime,
			final boolean isCreate, final boolean isTerminate) {
		// The slots after volumeId get the fixed values -1L and false, and the technology is
		// derived from violationType.
		super(id, violationType, hostId, storageId, volumeId, -1L, getTechnologyType(violationType), false, changeId,
				startTime, endTime, createTime, isCreate, isTerminate);
	}
	
	public HvViolation(final Long id, final ViolationType violationType, final Long hostId, final Long storageId,
			final Long volumeId) {
		super(id, violationType, hostId, storageId, volumeId, getTechnologyType(violationType), false);
	}
	
	@Override
	public AbstractViolationKey getKey() {
		return new HvViolationKey(getHostId(), getStorageId(), getVolumeId(), getViolationType());
	}
	
	/**
	 * Only HV_MISSING_VIRTUAL_CLUSTER_NAS_PATH_VIOLATION maps to NFS; every other type maps to FC.
	 * A null type also gives FC, because equals is called on the constant.
	 */
	private static TechnologyType getTechnologyType(final ViolationType violationType) {
		if (ViolationType.HV_MISSING_VIRTUAL_CLUSTER_NAS_PATH_VIOLATION.equals(violationType)) {
			return TechnologyType.NFS;
		}
		return TechnologyType.FC;
	}
}
