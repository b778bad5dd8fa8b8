/*
 * Describes a qtree-level synchronization from a source storage and qtree to a target storage and
 * qtree, seen by the storage given by storageId. The four identifiers together with storageId form
 * the key; mode and technology are the only fields update changes. update(OriginObject) casts and
 * delegates to update(mode, technology), which resets the change state, replaces both values if
 * either differs and reports the result. equals and hashCode cover every field plus OriginObject's
 * state, and all fields must be non-null.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.key.QtreeStorageSynchronizationKey;

public class QtreeStorageSynchronization extends OriginObject
{
	private static final long serialVersionUID = 1L;

	/**
	 * Identifier fields are compared as plain text in equals and isLocal, so letter case and
	 * spacing count.
	 */
	private String sourceStorageIdentifier;
	private String sourceQtreeIdentifier;
	private String targetStorageIdentifier;
	private String targetQtreeIdentifier;
	private String mode;
	private Long storageId;
	private String technology;

	private QtreeStorageSynchronization()
	{
		super();
	}

	/**
	 * Note the order: storageId comes before the four identifiers, then mode and technology, then
	 * the history fields.
	 */
	public QtreeStorageSynchronization(Long id, Long originId, Long storageId, String sourceStorageIdentifier,
			String sourceQtreeIdentifier, String targetStorageIdentifier, String targetQtreeIdentifier, String mode,
			String technology, int changeId, long startTime, long endTime, long createTime, boolean isCreate,
			boolean isTerminate)
	{
		super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
		this.sourceStorageIdentifier = sourceStorageIdentifier;
		this.sourceQtreeIdentifier = sourceQtreeIdentifier;
		this.targetStorageIdentifier = targetStorageIdentifier;
		this.targetQtreeIdentifier = targetQtreeIdentifier;
		this.mode = mode;
		this.storageId = storageId;
		this.technology = technology;
	}

	public QtreeStorageSynchronization(Long id, Long originId, Long storageId, String sourceStorageIdentifier,
			String sourceQtreeIdentifier, String targetStorageIdentifier, String targetQtreeIdentifier, String mode,
			String technology)
	{
		super(id, originId);
		this.sourceStorageIdentifier = sourceStorageIdentifier;
		this.sourceQtreeIdentifier = sourceQtreeIdentifier;
		this.targetStorageIdentifier = targetStorageIdentifier;
		this.targetQtreeIdentifier = targetQtreeIdentifier;
		this.mode = mode;
		this.storageId = storageId;
		this.technology = technology;
	}

	@Override
	public Key getKey()
	{
		// mode and technology are left out, so an update never changes this key.
		return new QtreeStorageSynchronizationKey(storageId, sourceStorageIdentifier, sourceQtreeIdentifier,
				targetStorageIdentifier, targetQtreeIdentifier);
	}

	public String getSourceStorageIdentifier()
	{
		return sourceStorageIdentifier;
	}

	public void setSourceStorageIdentifier(String sourceStorageIdentifier)
	{
		this.sourceStorageIdentifier = sourceStorageIdentifier;
	}

	public String getTargetStorageIdentifier()
	{
		return targetStorageIdentifier;
	}

	public void setTargetStorageIdentifier(String targetStorageIdentifier)
	{
		this.targetStorageIdentifier = targetStorageIdentifier;
	}

	public String getMode()
	{
		return mode;
	}

	public void setMode(String mode)
	{
		this.mode = mode;
	}

	public Long getStorageId()
	{
		return storageId;
	}

	public void setStorageId(Long storageId)
	{
		this.storageId = storageId;
	}

	public String getSourceQtreeIdentifier()
	{
		return sourceQtreeIdentifier;
	}

	public void setSourceQtreeIdentifier(String sourceQtreeIdentifier)
	{
		this.sourceQtreeIdentifier = sourceQtreeIdentifier;
	}

	public String getTargetQtreeIdentifier()
	{
		return targetQtreeIdentifier;
	}

	public void setTargetQtreeIdentifier(String targetQtreeIdentifier)
	{
		this.targetQtreeIdentifier = targetQtreeIdentifier;
	}

	public String getTechnology()
	{
		return technology;
	}

	public void setTechnology(String technology)
	{
		this.technology = technology;
	}

	@Override
	public boolean update(OriginObject other)
	{
		// Throws ClassCastException unless other is a QtreeStorageSynchronization; the delegate's
		// return value is ignored and isUpdate() is read again instead, which gives the same
		// answer.
		QtreeStorageSynchronization qtreeStorageSynchronization = (QtreeStorageSynchronization) other;
		update(qtreeStorageSynchronization.getMode(), qtreeStorageSynchronization.getTechnology());
		return isUpdate();
	}

	public boolean update(String mode, String technology)
	{
		// Clears the change state first, so the result reflects only this call.
		setUnchanged();
		// Calls equals on the stored mode and technology, so both must be non-null. Example:
		// stored mode "sync", incoming "async", same technology: the condition is true, both
		// fields are written and the object is marked updated.
		if (!this.mode.equals(mode) || !this.technology.equals(technology))
		{
			this.mode = mode;
			this.technology = technology;
			setUpdated();
		}
		return isUpdate();
	}

	public boolean isLocal()
	{
		// True when source and target storage identifiers are the same text; the qtree identifiers
		// and storageId are not considered, so "A"/"q1" to "A"/"q2" counts as local.
		return sourceStorageIdentifier.equals(targetStorageIdentifier);
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (!(o instanceof QtreeStorageSynchronization))
			return false;
		if (!super.equals(o))
			return false;

		final QtreeStorageSynchronization qtreeStorageSynchronization = (QtreeStorageSynchronization) o;

		// Compares all seven fields after OriginObject's check; any null field on this object
		// throws NullPointerException.
		if (!technology.equals(qtreeStorageSynchronization.technology))
			return false;
		if (!mode.equals(qtreeStorageSynchronization.mode))
			return false;
		if (!sourceStorageIdentifier.equals(qtreeStorageSynchronization.sourceStorageIdentifier))
			return false;
		if (!sourceQtreeIdentifier.equals(qtreeStorageSynchronization.sourceQtreeIdentifier))
			return false;
		if (!storageId.equals(qtreeStorageSynchronization.storageId))
			return false;
		if (!targetStorageIdentifier.equals(qtreeStorageSynchronization.targetStorageIdentifier))
			return false;
		if (!targetQtreeIdentifier.equals(qtreeStorageSynchronization.targetQtreeIdentifier))
			return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		// Covers the same seven fields as equals, multiplying by 29, so equal objects hash alike.
		int result = super.hashCode();
		result = 29 * result + sourceStorageIdentifier.hashCode();
		result = 29 * result + sourceQtreeIdentifier.hashCode();
		result = 29 * result + targetStorageIdentifier.hashCode();
		result = 29 * result + targetQtreeIdentifier.hashCode();
		result = 29 * result + mode.hashCode();
		result = 29 * result + storageId.hashCode();
		result = 29 * result + technology.hashCode();
		return result;
	}

	@Override
	public String toString()
	{
		return "QtreeStorageSynchronization{" + "objId='" + getId() + '\'' + ", sourceStorageIdentifier='"
				+ sourceStorageIdentifier + '\'' + ", sourceQtreeIdentifier='" + sourceQtreeIdentifier + '\''
				+ ", targetStorageIdentifier='" + targetStorageIdentifier + '\'' + ", targetQtreeIdentifier='"
				+ targetQtreeIdentifier + '\'' + ", mode=" + mode + ", storageId=" + storageId + '}';
	}

}
