/*
 * Models a qtree as a history origin object keyed by its storage id and identifier, carrying name,
 * type, volume, security, status, oplock and quota fields. update(OriginObject) casts the incoming
 * snapshot and hands seven of its fields to update(...), which resets the change state and
 * overwrites all seven only if any one differs. name, type and storageId are never touched by
 * update. The nested CapacityDynamicAttributes carries the used-quota figure separately, with its
 * own equality.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.AbstractDynamicAttributes;
import com.seldania.sanscreen.server.dataobject.historyobject.key.QtreeKey;
import com.seldania.sanscreen.types.ObjectType;

import java.io.Serializable;

public class Qtree extends OriginObjectWithExtendedData implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * storageId and identifier make up the key, but update may rewrite identifier, so the key an
	 * object returns can change after an update.
	 */
	private String identifier;
	private Long storageId;

	private String name;
	private Long internalVolumeId;
	private String type;

	private String securityStyle;
	private String status;
	private boolean oplocks;

	/**
	 * Quota limits are whole megabytes; a plain long, so "no limit" cannot be null here.
	 */
	private long quotaHardCapacityLimitMB;
	private long quotaSoftCapacityLimitMB;

	private Qtree()
	{
		super();
	}

	public Qtree(Long id, Long originId, String identifier, Long storageId, String name, Long internalVolumeId,
			String type, String securityStyle, String status, boolean oplocks, long quotaHardCapacityLimitMB,
			long quotaSoftCapacityLimitMB, int changeId, long startTime, long endTime, long createTime,
			boolean isCreate, boolean isTerminate)
	{
		super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
		this.identifier = identifier;
		this.storageId = storageId;
		this.name = name;
		this.internalVolumeId = internalVolumeId;
		this.type = type;
		this.securityStyle = securityStyle;
		this.status = status;
		this.oplocks = oplocks;
		this.quotaHardCapacityLimitMB = quotaHardCapacityLimitMB;
		this.quotaSoftCapacityLimitMB = quotaSoftCapacityLimitMB;
	}

	/**
	 * Short form with no change id, times or create/terminate flags; OriginObject gets only id and
	 * originId.
	 */
	public Qtree(Long id, Long originId, String identifier, Long storageId, String name, Long internalVolumeId,
			String type, String securityStyle, String status, boolean oplocks, long quotaHardCapacityLimitMB,
			long quotaSoftCapacityLimitMB)
	{
		super(id, originId);
		this.identifier = identifier;
		this.storageId = storageId;
		this.name = name;
		this.internalVolumeId = internalVolumeId;
		this.type = type;
		this.securityStyle = securityStyle;
		this.status = status;
		this.oplocks = oplocks;
		this.quotaHardCapacityLimitMB = quotaHardCapacityLimitMB;
		this.quotaSoftCapacityLimitMB = quotaSoftCapacityLimitMB;
	}

	@Override
	public boolean update(OriginObject other)
	{
		// Throws ClassCastException unless other is a Qtree.
		Qtree qtree = (Qtree) other;
		return update(qtree.getIdentifier(), qtree.getInternalVolumeId(), qtree.getSecurityStyle(), qtree.getStatus(),
				qtree.isOplocks(), qtree.getQuotaHardCapacityLimitMB(), qtree.getQuotaSoftCapacityLimitMB());
	}

	public boolean update(String identifier, Long internalVolumeId, String securityStyle, String status,
			boolean oplocks, long quotaHardCapacityLimitMB, long quotaSoftCapacityLimitMB)
	{
		// Clears the change state first, so the returned flag reflects only this call.
		setUnchanged();
		// The String and Long fields are compared by calling equals on the current values, so
		// those must be non-null; a null incoming value simply counts as a change. Example: hard
		// limit 1024 stored, 2048 incoming, everything else equal: the condition is true and all
		// seven fields are replaced.
		if (!this.identifier.equals(identifier) || !this.internalVolumeId.equals(internalVolumeId)
				|| !this.securityStyle.equals(securityStyle) || !this.status.equals(status)
				|| this.oplocks != oplocks || this.quotaHardCapacityLimitMB != quotaHardCapacityLimitMB
				|| this.quotaSoftCapacityLimitMB != quotaSoftCapacityLimitMB)
		{
			// All seven fields are written together even when only one differed, which gives the
			// same result as copying just the changed one.
			this.identifier = identifier;
			this.internalVolumeId = internalVolumeId;
			this.securityStyle = securityStyle;
			this.status = status;
			this.oplocks = oplocks;
			this.quotaHardCapacityLimitMB = quotaHardCapacityLimitMB;
			this.quotaSoftCapacityLimitMB = quotaSoftCapacityLimitMB;
			setUpdated();
		}

		return isUpdate();
	}

	@Override
	public QtreeKey getKey()
	{
		return new QtreeKey(storageId, identifier);
	}

	public String getIdentifier()
	{
		return identifier;
	}

	public void setIdentifier(String identifier)
	{
		this.identifier = identifier;
	}

	public Long getStorageId()
	{
		return storageId;
	}

	public void setStorageId(Long storageId)
	{
		this.storageId = storageId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Long getInternalVolumeId()
	{
		return internalVolumeId;
	}

	public void setInternalVolumeId(Long internalVolumeId)
	{
		this.internalVolumeId = internalVolumeId;
	}

	public String getSecurityStyle()
	{
		return securityStyle;
	}

	public void setSecurityStyle(String securityStyle)
	{
		this.securityStyle = securityStyle;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public boolean isOplocks()
	{
		return oplocks;
	}

	public void setOplocks(boolean oplocks)
	{
		this.oplocks = oplocks;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public long getQuotaHardCapacityLimitMB()
	{
		return quotaHardCapacityLimitMB;
	}

	public void setQuotaHardCapacityLimitMB(long quotaHardCapacityLimitMB)
	{
		this.quotaHardCapacityLimitMB = quotaHardCapacityLimitMB;
	}

	public long getQuotaSoftCapacityLimitMB()
	{
		return quotaSoftCapacityLimitMB;
	}

	public void setQuotaSoftCapacityLimitMB(long quotaSoftCapacityLimitMB)
	{
		this.quotaSoftCapacityLimitMB = quotaSoftCapacityLimitMB;
	}

	@Override
	public String toString()
	{
		return "Qtree{" + "identifier='" + identifier + '\'' + ", storageId=" + storageId + ", name='" + name + '\''
				+ ", internalVolumeId=" + internalVolumeId + ", type='" + type + '\'' + ", securityStyle='"
				+ securityStyle + '\'' + ", status='" + status + '\'' + ", oplocks=" + oplocks
				+ ", quotaHardCapacityLimitMB=" + quotaHardCapacityLimitMB + ", quotaSoftCapacityLimitMB="
				+ quotaSoftCapacityLimitMB + '}';
	}

	/**
	 * Fixed per class; every Qtree reports QTREE.
	 */
	@Override
	public ObjectType getObjectType()
	{
		return ObjectType.QTREE;
	}

	/**
	 * Holds the used quota in MB for one object id, apart from the qtree's tracked fields.
	 */
	public static class CapacityDynamicAttributes extends AbstractDynamicAttributes implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private long quotaUsedCapacityMB;

		private CapacityDynamicAttributes()
		{
			super();
		}

		public CapacityDynamicAttributes(Long objId, long quotaUsedCapacityMB)
		{
			// Update time starts at 0; calcDbHashCode runs only after quotaUsedCapacityMB is
			// assigned, so whatever state it reads is complete.
			super(objId, 0);
			this.quotaUsedCapacityMB = quotaUsedCapacityMB;
			calcDbHashCode();
		}

		/**
		 * Takes the stored update time and dbHashCode as given and does not recompute them.
		 */
		public CapacityDynamicAttributes(Long objId, long quotaUsedCapacityMB, long updateTime, int dbHashCode)
		{
			super(objId, updateTime, dbHashCode);
			this.quotaUsedCapacityMB = quotaUsedCapacityMB;
		}

		/**
		 * Returns the same value as the serialVersionUID constant.
		 */
		public static long getSerialVersionUID()
		{
			return 1L;
		}

		public long getQuotaUsedCapacityMB()
		{
			return quotaUsedCapacityMB;
		}

		public void setQuotaUsedCapacityMB(long quotaUsedCapacityMB)
		{
			this.quotaUsedCapacityMB = quotaUsedCapacityMB;
		}

		@Override
		public boolean equals(Object o)
		{
			if (this == o)
				return true;
			// Uses getClass, so an instance of a subclass is never equal to this one.
			if (o == null || getClass() != o.getClass())
				return false;

			CapacityDynamicAttributes that = (CapacityDynamicAttributes) o;

			// Only the used capacity counts; two attributes for different object ids that both
			// hold 500 MB are equal.
			return quotaUsedCapacityMB == that.quotaUsedCapacityMB;
		}

		@Override
		public int hashCode()
		{
			return Long.hashCode(quotaUsedCapacityMB);
		}

		@Override
		public String toString()
		{
			return "CapacityDynamicAttributes{" + "quotaUsedCapacityMB=" + quotaUsedCapacityMB + '}';
		}
	}
}
