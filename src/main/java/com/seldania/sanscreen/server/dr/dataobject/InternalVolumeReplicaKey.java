/*
 * Identity of an InternalVolumeReplica, made of its source and target internal volume ids; the
 * record class is passed to the superclass.
 */
package com.seldania.sanscreen.server.dr.dataobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

public class InternalVolumeReplicaKey extends Key<InternalVolumeReplica> {
	private static final long serialVersionUID = 1L;
	
	private Long sourceInternalVolumeId;
	private Long targetInternalVolumeId;

	public InternalVolumeReplicaKey(Long sourceInternalVolumeId, Long targetInternalVolumeId) {
		super(InternalVolumeReplica.class);
		this.sourceInternalVolumeId = sourceInternalVolumeId;
		this.targetInternalVolumeId = targetInternalVolumeId;
	}

	/**
	 * Both ids must be non-null, since each is compared by calling equals on it.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof InternalVolumeReplicaKey)) {
			return false;
		}

		InternalVolumeReplicaKey that = (InternalVolumeReplicaKey) o;

		if(!sourceInternalVolumeId.equals(that.sourceInternalVolumeId)) {
            return false;
        }
		if(!targetInternalVolumeId.equals(that.targetInternalVolumeId)) {
            return false;
        }

		return true;
	}

	/**
	 * Combines the two Long hashes with multiplier 29: source 3 and target 5 give 29 * 3 + 5 = 92.
	 */
	@Override
	public int hashCode() {
		int result = sourceInternalVolumeId.hashCode();
		result = 29 * result + targetInternalVolumeId.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return "InternalVolumeReplicaKey{" +
				"sourceInternalVolumeId=" + sourceInternalVolumeId +
				", targetInternalVolumeId=" + targetInternalVolumeId +
				'}';
	}
}
