/*
 * One synchronization relationship on a storage system, from a source internal volume identifier
 * to a target one, with a mode and a technology. The key is the storage id plus the two
 * identifiers. Mode and technology are the content that update copies from another instance and
 * reports on. Instances come from either constructor or from the Builder. The Builder fills in
 * default times and flags, and it rejects missing ids or empty identifiers before calling the full
 * constructor.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.InternalVolumeStorageSynchronizationKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

import org.apache.commons.lang3.StringUtils;

public class InternalVolumeStorageSynchronization extends OriginObject {
	
	private static final long serialVersionUID = 1L;

	/**
	 * The source and target identifiers have no setters, so they stay as constructed. Mode,
	 * technology and storageId can be changed through setters.
	 */
	private String sourceInternalVolumeIdentifier, targetInternalVolumeIdentifier, mode, technology;
	private Long storageId;
	
	@SuppressWarnings("unused")
	private InternalVolumeStorageSynchronization() { }
	

	public InternalVolumeStorageSynchronization(Long id, Long originId, Long storageId, String sourceInternalVolumeIdentifier, String targetInternalVolumeIdentifier, String mode, String technology, 
			int changeId, long startTime, long endTime, long createTime,
			boolean isCreate, boolean isTerminate) {
		super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
		
		this.sourceInternalVolumeIdentifier = sourceInternalVolumeIdentifier;
		this.targetInternalVolumeIdentifier = targetInternalVolumeIdentifier;
		this.mode = mode;
		this.storageId = storageId;
		this.technology = technology;
	}

	public InternalVolumeStorageSynchronization(Long id, Long originId, Long storageId, String sourceInternalVolumeIdentifier, String targetInternalVolumeIdentifier, String mode, String technology) {
		super(id, originId);
		this.sourceInternalVolumeIdentifier = sourceInternalVolumeIdentifier;
		this.targetInternalVolumeIdentifier = targetInternalVolumeIdentifier;
		this.mode = mode;
		this.storageId = storageId;
		this.technology = technology;
	}

	@Override
	public Key getKey() {
		// Because setStorageId exists, changing the storage id after the object is placed in a
		// key-based collection changes the key it reports.
		return new InternalVolumeStorageSynchronizationKey(storageId, sourceInternalVolumeIdentifier, targetInternalVolumeIdentifier);
	}

	public String getSourceInternalVolumeIdentifier() {
		return sourceInternalVolumeIdentifier;
	}

	public String getTargetInternalVolumeIdentifier() {
		return targetInternalVolumeIdentifier;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public Long getStorageId() {
		return storageId;
	}

	public void setStorageId(Long storageId) {
		this.storageId = storageId;
	}


	public String getTechnology() {
		return technology;
	}

	public void setTechnology(String technology) {
		this.technology = technology;
	}

	
	@Override
	public boolean update(OriginObject other) {
		// The cast is unchecked, so passing any other OriginObject subtype throws
		// ClassCastException.
		InternalVolumeStorageSynchronization internalVolumeStorageSynchronization = (InternalVolumeStorageSynchronization) other;
		// The boolean from the two-argument update is discarded, and isUpdate() is read again,
		// which gives the same result.
		update(internalVolumeStorageSynchronization.getMode(), internalVolumeStorageSynchronization.getTechnology());
		return isUpdate();
	}


	public boolean update(String mode, String technology) {
		// Reset runs before the comparison, so the result reflects only this call and not a change
		// flagged earlier.
		setUnchanged();
		// this.mode and this.technology must be non-null, because equals is called on them. A null
		// argument just compares unequal. Example: mode "sync" with "async" passed in, and the
		// same technology: the mode differs, so both fields are assigned and setUpdated runs.
		if (!this.mode.equals(mode) || 
				!this.technology.equals(technology)) {
			this.mode = mode;
			this.technology = technology;
			setUpdated();
		}
		return isUpdate();
	}


	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof InternalVolumeStorageSynchronization))
			return false;
		if (!super.equals(o))
			return false;
		InternalVolumeStorageSynchronization internalVolumeStorageSynchronization = (InternalVolumeStorageSynchronization) o;
		// Adds all five fields to the parent's comparison. Each field on this side must be
		// non-null, since equals is called on it.
		return mode.equals(internalVolumeStorageSynchronization.mode) &&
				technology.equals(internalVolumeStorageSynchronization.technology) &&
				sourceInternalVolumeIdentifier.equals(internalVolumeStorageSynchronization.sourceInternalVolumeIdentifier) &&
				storageId.equals(internalVolumeStorageSynchronization.storageId) &&
				targetInternalVolumeIdentifier.equals(internalVolumeStorageSynchronization.targetInternalVolumeIdentifier);
	}

	@Override
	public int hashCode() {
		// Folds the same five fields as equals with multiplier 29, so equal objects get equal
		// hashes. A null field throws NullPointerException.
		int result = super.hashCode();
		result = 29 * result + sourceInternalVolumeIdentifier.hashCode();
		result = 29 * result + targetInternalVolumeIdentifier.hashCode();
		result = 29 * result + mode.hashCode();
		result = 29 * result + storageId.hashCode();
		result = 29 * result + technology.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return "InternalVolumeStorageSynchronization{" +
				"objId='" + getId() + '\'' +
				", sourceInternalVolumeIdentifier='" + sourceInternalVolumeIdentifier + '\'' +
				", targetInternalVolumeIdentifier='" + targetInternalVolumeIdentifier + '\'' +
				", mode=" + mode +
				", storageId=" + storageId +
				", technology=" + technology +
				'}';
	}

	public static Builder builder() {
		return new Builder();
	}
	
	/**
	 * Collects values through chained setters, each returning this. Anything not set keeps its
	 * default: changeId and endTimeMs are 0, and both flags are false.
	 */
	public static class Builder {
		private Long id;
		private Long originId;
		private Long storageId;
		private String sourceInternalVolumeIdentifier, targetInternalVolumeIdentifier, mode, technology;
		private int changeId;
		/**
		 * Captured when builder() is called, not when build() runs.
		 */
		private long startTimeMs = System.currentTimeMillis();
		private long endTimeMs;
		/**
		 * Copied once at field initialisation. For example, calling startTimeMs(1000) later leaves
		 * createTimeMs at the original clock reading unless createTimeMs is also called.
		 */
		private long createTimeMs = startTimeMs; // assume creation time same as start time
		private boolean isCreate;
		private boolean isTerminate;

		private Builder() { }
		
		public Builder id(Long id) {
			this.id = id;
			return this;
		}
		public Builder originId(Long originId) {
			this.originId = originId;
			return this;
		}
		
		public Builder storageId(Long storageId) {
			this.storageId = storageId;
			return this;
		}
		
		public Builder sourceInternalVolumeIdentifier(String sourceInternalVolumeIdentifier) {
			this.sourceInternalVolumeIdentifier = sourceInternalVolumeIdentifier;
			return this;
		}
		
		public Builder targetInternalVolumeIdentifier(String targetInternalVolumeIdentifier) {
			this.targetInternalVolumeIdentifier = targetInternalVolumeIdentifier;
			return this;
		}
		
		public Builder mode(String mode) {
			this.mode = mode;
			return this;
		}
		
		public Builder technology(String technology) {
			this.technology = technology;
			return this;
		}
		
		public Builder changeId(int changeId) {
			this.changeId = changeId;
			return this;
		}
		
		public Builder startTimeMs(long startTimeMs) {
			this.startTimeMs = startTimeMs;
			return this;
		}
		public Builder endTimeMs(long endTimeMs) {
			this.endTimeMs = endTimeMs;
			return this;
		}

		public Builder createTimeMs(long createTimeMs) {
			this.createTimeMs = createTimeMs;
			return this;
		}
		
		public Builder isCreate(boolean isCreate) {
			this.isCreate = isCreate;
			return this;
		}
		public Builder isTerminate(boolean isTerminate) {
			this.isTerminate = isTerminate;
			return this;
		}
		public InternalVolumeStorageSynchronization build() {
			// id is unboxed here. If it was never set, it is null and this line throws
			// NullPointerException. Zero or a negative value throws IllegalArgumentException. The
			// storage id check below behaves the same way.
			if (id <= 0) {
				throw new IllegalArgumentException("Undefined ID: " + id);
			}
			
			if (storageId <= 0) {
				throw new IllegalArgumentException("Undefined storage ID: " + storageId);
			}
			
			// StringUtils.isEmpty is true for null or "", so a whitespace-only identifier such as
			// " " passes.
			if (StringUtils.isEmpty(sourceInternalVolumeIdentifier)) {
				throw new IllegalArgumentException("Undefined source identifier");
			}
			
			if (StringUtils.isEmpty(targetInternalVolumeIdentifier)) {
				throw new IllegalArgumentException("Undefined target identifier");
			}

			// originId, mode and technology are passed through without any check.
			return new InternalVolumeStorageSynchronization(id, originId, storageId, sourceInternalVolumeIdentifier, 
					targetInternalVolumeIdentifier, mode, technology, changeId, startTimeMs, endTimeMs, createTimeMs, isCreate, isTerminate);
		}
	}
}
