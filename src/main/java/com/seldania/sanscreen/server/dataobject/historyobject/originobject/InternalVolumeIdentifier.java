/*
 * An identifier record tied to one internal volume, built on IdentifierObject with the volume id
 * held as the identifier id. getKey wraps the name and that id in the nested IdentifierKey, which
 * also passes this class to the parent key. getInternalVolumeId is the same id read through
 * IdentifierObject.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

public class InternalVolumeIdentifier extends IdentifierObject {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unused")
	private InternalVolumeIdentifier() {
	}


	public InternalVolumeIdentifier(Long id, Long originId, String name,
			String value, Long volumeId, int changeId, long startTime,
			long endTime, long createTime, boolean isCreate, boolean isTerminate) {
		// The parent constructor takes the history fields first and name, value and volume id
		// last, so the arguments are reordered here.
		super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate, name, value, volumeId);
	}

	public InternalVolumeIdentifier(Long id, Long originId, String name, String value, Long volumeId) {
		super(id, originId, name, value, volumeId);
	}

	@Override
	public Key getKey() {
		return new InternalVolumeIdentifier.IdentifierKey(getName(), getIdentifierId());
	}

	public Long getInternalVolumeId() {
		return getIdentifierId();
	}

	public static class IdentifierKey extends IdentifierObject.IdentifierObjectKey<InternalVolumeIdentifier> {

		private static final long serialVersionUID = 1L;

		public IdentifierKey(String name, Long internalVolumeId) {
			super(InternalVolumeIdentifier.class, name, internalVolumeId);
		}

		@Override
		public String toString() {
			return "InternalVolumeIdentifierKey{" +
					"name='" + getName() + '\'' +
					", internalVolumeId=" + getIdentifierId() +
					'}';
		}
	}
	
}
