/*
 * Records whether one technology type is enabled on one storage, as a history origin object. Its
 * nested Key, made of technology type and storage id, is what getKey returns, so enabled is the
 * only field update changes. update(OriginObject) casts and passes the flag to update(boolean),
 * which resets the change state and records a change only when the flag flips. equals and hashCode
 * add all three fields to OriginObject's state.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import java.io.Serializable;

public class StorageCapability extends OriginObject
{
	private static final long serialVersionUID = 1L;
	private Long storageId;
	private String technologyType;
	private boolean enabled;

	private StorageCapability()
	{
		super();
	}

	public StorageCapability(Long id, Long originId, Long storageId, String technologyType, boolean enabled,
			int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate)
	{
		super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
		this.storageId = storageId;
		this.technologyType = technologyType;
		this.enabled = enabled;
	}

	public StorageCapability(Long id, Long originId, Long storageId, String technologyType, boolean enabled)
	{
		// Short form with no change id, times or flags; OriginObject gets only id and originId.
		super(id, originId);
		this.technologyType = technologyType;
		this.storageId = storageId;
		this.enabled = enabled;
	}

	public String getTechnologyType()
	{
		return technologyType;
	}

	public void setTechnologyType(String technologyType)
	{
		this.technologyType = technologyType;
	}

	public Long getStorageId()
	{
		return storageId;
	}

	public void setStorageId(Long storageId)
	{
		this.storageId = storageId;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	@Override
	public boolean update(OriginObject other)
	{
		// Throws ClassCastException unless other is a StorageCapability.
		StorageCapability storageCapability = (StorageCapability) other;
		return update(storageCapability.isEnabled());
	}

	public boolean update(boolean enabled)
	{
		// Clears the change state so the result reflects only this call. Example: stored true,
		// incoming false: the flag becomes false, the object is marked updated, and isUpdate()
		// reports it.
		setUnchanged();

		if (this.enabled != enabled)
		{
			this.enabled = enabled;
			setUpdated();
		}

		return isUpdate();
	}

	@Override
	public Key getKey()
	{
		// Key here names the nested StorageCapability.Key, which hides the shared base class; that
		// is why the nested class refers to the base by its full name.
		return new Key(technologyType, storageId);
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		// Uses getClass, so subclasses never compare equal.
		if (o == null || getClass() != o.getClass()) return false;
		if(!super.equals(o)) return false;

		StorageCapability that = (StorageCapability) o;

		// enabled is included, so a capability before and after an update is unequal even though
		// both give the same key.
		return storageId.equals(that.storageId) &&
				technologyType.equals(that.technologyType) &&
				enabled == that.enabled;
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + storageId.hashCode();
		result = 31 * result + technologyType.hashCode();
		result = 31 * result + (enabled ? 1 : 0);
		return result;
	}

	@Override
	public String toString()
	{
		return "StorageCapability{" +
				"objId=" + getId() +
				", storageId=" + storageId +
				", technologyType=" + technologyType +
				", enabled=" + enabled +
				'}';
	}

	/**
	 * Identity of a capability: technology type plus storage id, tagged with
	 * StorageCapability.class through the base key.
	 */
	public static class Key extends com.seldania.sanscreen.server.dataobject.historyobject.key.Key<StorageCapability> implements Serializable
	{
		private static final long serialVersionUID = 1L;
		private String technologyType;
		private Long storageId;

		public Key(String technologyType, Long storageId)
		{
			super(StorageCapability.class);
			this.technologyType = technologyType;
			this.storageId = storageId;
		}

		public String getTechnologyType()
		{
			return technologyType;
		}

		public Long getStorageId()
		{
			return storageId;
		}

		@Override
		public boolean equals(Object o)
		{
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			Key that = (Key) o;

			// Both parts must be non-null; a null storageId on this key throws
			// NullPointerException.
			return storageId.equals(that.storageId) &&
					technologyType.equals(that.technologyType);
		}

		@Override
		public int hashCode()
		{
			// Combines the same two fields equals checks, multiplying by 31, so equal keys hash
			// alike.
			int result = technologyType.hashCode();
			result = 31 * result + storageId.hashCode();
			return result;
		}
	}
}
