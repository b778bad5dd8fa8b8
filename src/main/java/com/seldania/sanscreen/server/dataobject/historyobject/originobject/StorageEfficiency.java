/*
 * Records one efficiency technology on one storage as a history origin object, identified through
 * getKey by the pair of technology name and storage id, while the space figures live in the nested
 * DynamicAttributes holder. update ignores any other object and only resets the change flag before
 * returning isUpdate, so update never overwrites an existing record's technology or storage.
 * equals and hashCode add both fields to the base-class comparison, whereas Key and
 * DynamicAttributes compare only their own values.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.AbstractDynamicAttributes;

import java.io.Serializable;

/**
 * An efficiency technology on a storage, with the space it has gained or lost kept in the
 * dynamic attributes.
 */
public class StorageEfficiency extends OriginObject {
	private static final long serialVersionUID = 1L;

	/**
	 * The name of the efficiency technology.
	 */
	private String technology;

	/**
	 * The storage to which this technology belongs
	 */
	private Long storageId;

	@SuppressWarnings("unused")
	private StorageEfficiency() {
		// Needed for serialization
	}

	/**
	 * Passes the change id, time span and create/terminate flags to the base class; the shorter
	 * constructor below passes only the two ids.
	 */
	public StorageEfficiency(Long id, Long originId, String technology, Long storageId,
			int changeId, long startTime, long endTime, long createTime,
			boolean isCreate, boolean isTerminate) {
		super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
		this.technology = technology;
		this.storageId = storageId;
	}

	public StorageEfficiency(Long id, Long originId, String technology, Long storageId) {
		super(id, originId);
		this.technology = technology;
		this.storageId = storageId;
	}

	@SuppressWarnings("SameReturnValue")
	public String getTechnology() {
		return technology;
	}

	@SuppressWarnings("unused")
	public void setTechnology(String technology) {
		this.technology = technology;
	}

	@SuppressWarnings("unused") public Long getStorageId() { return storageId; }

	@SuppressWarnings("unused") public void setStorageId(Long storageId) { this.storageId = storageId; }

	@Override
	public boolean update(OriginObject other) {
		// The argument is never read, so any OriginObject, even one of another type, gives the
		// same result as update().
		return update();
	}

	public boolean update() {
		setUnchanged();
		// Never reported as changed.
		return isUpdate();
	}

	@Override public Key getKey() {
		// Builds a new Key on each call; two records with the same technology and storage id give
		// equal keys whatever their object ids.
		return new Key(technology, storageId);
	}

	@Override public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		StorageEfficiency that = (StorageEfficiency) o;

		// Both technology and storageId must be non-null on this side, otherwise equals throws
		// NullPointerException.
		return storageId.equals(that.storageId) && technology.equals(that.technology);
	}

	@Override public int hashCode() {
		int result = super.hashCode();
		// The same non-null precondition holds here, because hashCode is called directly on both
		// fields.
		result = 31 * result + technology.hashCode();
		result = 31 * result + storageId.hashCode();
		return result;
	}

	/**
	 * Equality ignores the object id and all base-class state, so the key matches any record of
	 * the same technology on the same storage.
	 */
	public static class Key extends com.seldania.sanscreen.server.dataobject.historyobject.key.Key<StorageEfficiency> implements Serializable {
		private static final long serialVersionUID = 1L;

		private String technology;
		private Long storageId;

		public Key(String technology, Long storageId) {
			super(StorageEfficiency.class);
			this.technology = technology;
			this.storageId = storageId;
		}

		public String getTechnology() {
			return technology;
		}

		public Long getStorageId() {
			return storageId;
		}

		@Override public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			Key that = (Key) o;

			return storageId.equals(that.storageId) && technology.equals(that.technology);

		}

		@Override public int hashCode() {
			// The result is 31 * technology.hashCode() + storageId.hashCode(); for a storage id of
			// 7 the Long hash adds 7.
			int result = technology.hashCode();
			result = 31 * result + storageId.hashCode();
			return result;
		}
	}

	public static class DynamicAttributes extends AbstractDynamicAttributes implements Serializable {
		private static final long serialVersionUID = 1L;

		private long gainLossMB;
		private long potentialGainLossMB;

		public DynamicAttributes(Long objId, long gainLossMB, long potentialGainLossMB) {
			// calcDbHashCode runs only after both values are assigned, so the hash it stores
			// covers them; the base class receives 0 as its second argument.
			super(objId, 0);
			this.gainLossMB = gainLossMB;
			this.potentialGainLossMB = potentialGainLossMB;
			calcDbHashCode();
		}

		@SuppressWarnings("unused")
		public DynamicAttributes(Long objId, long gainLossMB, long potentialGainLossMB, long updateTime, int dbHashCode) {
			// Takes the dbHashCode as given instead of calling calcDbHashCode.
			super(objId, updateTime, dbHashCode);
			this.gainLossMB = gainLossMB;
			this.potentialGainLossMB = potentialGainLossMB;
		}

		public long getGainLossMB() {
			return gainLossMB;
		}

		public void setGainLossMB(long gainLossMB) {
			// Does not call calcDbHashCode, so the stored hash keeps its earlier value.
			this.gainLossMB = gainLossMB;
		}

		public long getPotentialGainLossMB() {
			return potentialGainLossMB;
		}

		public void setPotentialGainLossMB(long potentialGainLossMB) {
			this.potentialGainLossMB = potentialGainLossMB;
		}

		@Override public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			DynamicAttributes that = (DynamicAttributes) o;

			// Only the two values are compared; objId plays no part.
			return gainLossMB == that.gainLossMB && potentialGainLossMB == that.potentialGainLossMB;
		}

		@Override public int hashCode() {
			// Each long is folded into an int by XOR of its high and low halves; for gainLossMB 5
			// and potentialGainLossMB 3 the result is 31 * 5 + 3 = 158.
			int result = (int) (gainLossMB ^ (gainLossMB >>> 32));
			result = 31 * result + (int) (potentialGainLossMB ^ (potentialGainLossMB >>> 32));
			return result;
		}
	}

	@Override public String toString() {
		// Shows the id, technology and storage id but none of the dynamic values.
		return "StorageEfficiency{"
				+ "objId=" + getId()
				+ ", technology=" + technology
				+ ", storageId=" + storageId
				+ '}';
	}
}
