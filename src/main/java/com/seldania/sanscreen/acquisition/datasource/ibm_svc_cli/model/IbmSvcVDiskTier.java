/*
 * Represents one storage tier of a vDisk, identified by the vDisk's key plus the tier name, with a
 * capacity that is set after construction. When marshalled, it writes the tier name and the
 * capacity as the name and tier_capacity attributes after the base attributes.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;

public class IbmSvcVDiskTier extends
XMLNode<IbmSvcVDisk> {

	private final Key key;
	/**
	 * Stays null until setCapacity is called; marshallAttributes writes whatever value it holds at
	 * that moment.
	 */
	private Capacity capacity = null;

	IbmSvcVDiskTier(IbmSvcVDisk ibmSvcVDisk,
			String tierName) {
		super(ibmSvcVDisk, "Tier");
		this.key = new Key(ibmSvcVDisk.getKey(), tierName);
	}

	public Capacity getCapacity() {
		return capacity;
	}

	public void setCapacity(Capacity capacity) {
        this.capacity = capacity;
    }

	@Override
	public Key getKey() {
		return key;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + key.getKeyValue();
	}

	@Override
	protected void marshallAttributes(Writer writer) throws IOException,
			SchemaException {
		super.marshallAttributes(writer);
		addAttribute(writer, "name", getKey().getTierName());
		addAttribute(writer, "tier_capacity", getCapacity());
	}

	/**
	 * The key value is the vDisk key value, a dot and the tier name, e.g. vDisk value v1 and tier
	 * t give v1.t.
	 */
	public static final class Key extends KeyBase<Key> implements com.seldania.sanscreen.acquisition.schema.Key<Key> {
		final IbmSvcVDisk.Key vdiskKey;
		final String tierName;

		public Key(IbmSvcVDisk.Key vdiskKey, String tierName) {
			this.vdiskKey = vdiskKey;
			this.tierName = tierName;
		}

		@Override
		public String getKeyValue() {
			return vdiskKey.getKeyValue() + "." + tierName;
		}

		public IbmSvcVDisk.Key getVdiskKey() {
			return vdiskKey;
		}

		public String getTierName() {
			return tierName;
		}

		@Override
		public final boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;

			Key that = (Key) o;

			if (vdiskKey != null ? !vdiskKey.equals(that.vdiskKey)
					: that.vdiskKey != null)
				return false;
			if (tierName != null ? !tierName.equals(that.tierName)
					: that.tierName != null)
				return false;

			return true;
		}

		@Override
		public final int hashCode() {
			// Uses the same fields as equals, combined with multiplier 29.
			int result = vdiskKey != null ? vdiskKey.hashCode() : 0;
			result = 29 * result + (tierName != null ? tierName.hashCode() : 0);
			return result;
		}

		/**
		 * Orders by tier name before vDisk key, so tiers with the same name sort together across
		 * vDisks.
		 */
		@Override
		public int compareTo(Key otherKey) {
			{
				int i = tierName.compareTo(otherKey.tierName);
				if (i != 0)
					return i;
			}
			return vdiskKey.compareTo(otherKey.vdiskKey);
		}
	}
}
