/*
 * Wraps a storage's dynamic attributes: its virtualized type and total storage pool capacity in
 * MB, attached to an object id. The computing constructor fills the fields and then runs
 * calcDbHashCode. The restoring constructor takes the stored update time and hash unchanged.
 * Equality and hash cover only the two attributes and treat nulls as values.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.AbstractDynamicAttributes;

/**
 * Has no members of its own; it only hosts the nested attributes class.
 */
public class Storage
{
	public static class DynamicAttributes extends AbstractDynamicAttributes
	{
		private static final long serialVersionUID = 1L;

		/**
		 * The virtualized kind of a storage; compared by identity in equals.
		 */
		public enum VirtualizedType { STANDARD, VIRTUAL, BACKEND };

		private VirtualizedType virtualizedType;
		private Long storagePoolsCapacityMB;

		public DynamicAttributes()
		{
			super();
		}

		/**
		 * Update time starts at 0; calcDbHashCode runs last, after objId and both attributes are
		 * set.
		 */
		public DynamicAttributes(Long objId, VirtualizedType virtualizedType, Long storagePoolsCapacityMB)
		{
			super(objId, 0);
			this.objId = objId;
			this.virtualizedType = virtualizedType;
			this.storagePoolsCapacityMB = storagePoolsCapacityMB;
			calcDbHashCode();
		}

		/**
		 * Keeps the stored update time and dbHashCode as given, without recomputing.
		 */
		public DynamicAttributes(Long objId, VirtualizedType virtualizedType, Long storagePoolsCapacityMB, long updateTime, int dbHashCode)
		{
			super(objId, updateTime, dbHashCode);
			this.virtualizedType = virtualizedType;
			this.storagePoolsCapacityMB = storagePoolsCapacityMB;
		}

		public VirtualizedType getVirtualizedType()
		{
			return virtualizedType;
		}

		public void setVirtualizedType(VirtualizedType virtualizedType)
		{
			this.virtualizedType = virtualizedType;
		}

		public Long getStoragePoolsCapacityMB()
		{
			return storagePoolsCapacityMB;
		}

		@Override
		public boolean equals(Object o)
		{
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			DynamicAttributes that = (DynamicAttributes) o;

			// Null-safe: two null capacities are equal, null against a number is not. objId is not
			// compared.
			if (storagePoolsCapacityMB != null ? !storagePoolsCapacityMB.equals(that.storagePoolsCapacityMB) : that.storagePoolsCapacityMB != null) return false;
			if (virtualizedType != that.virtualizedType) return false;

			return true;
		}

		@Override
		public int hashCode()
		{
			// A null field contributes 0. Enum.hashCode is the identity hash, so the result can
			// differ between JVM runs.
			int result = 31 * (virtualizedType != null ? virtualizedType.hashCode() : 0);
			result = 31 * result + (storagePoolsCapacityMB != null ? storagePoolsCapacityMB.hashCode() : 0);
			return result;
		}

		@Override
		public String toString()
		{
			return "DynamicAttributes{" +
					"objId=" + objId +
					", virtualizedType=" + virtualizedType +
					", storagePoolsCapacityMB=" + storagePoolsCapacityMB +
					'}';
		}
	}
}
