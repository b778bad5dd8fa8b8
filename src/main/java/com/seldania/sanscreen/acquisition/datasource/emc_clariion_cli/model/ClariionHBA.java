/*
 * Models a host HBA logged in to an instance for the schema output. Its identity is fixed at
 * construction as an HBAKey of instance key, host name and WWN. Only the IP is set later.
 * Marshalling writes host name, WWN and IP as attributes, and the element has no children of its
 * own.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

/**
 * A host HBA logged in to the array, written as an "HBA" element and identified by the instance
 * key plus the host name and the HBA WWN.
 */
public class ClariionHBA extends XMLNode<ClariionInstance> {

	private final HBAKey key;

	/**
	 * Optional, and null until setIP is called.
	 */
	private String IP;

	protected ClariionHBA(ClariionInstance parent, String hostName, String WWN) throws SchemaException {
		super(parent, "HBA");
		// Both parts are checked here because HBAKey.compareTo dereferences them.
		if (hostName == null || WWN == null) {
			throw new SchemaException(getNodeName() + " Type requires non-null host name and WWN");
		}
		// The parent must already have its key, since it is copied into the HBA key.
		this.key = new HBAKey(parent.getKey(), hostName, WWN);
	}

	@Override
	public final HBAKey getKey() {
		return key;
	}

	public String getHostName() {
		return getKey().getHostName();
	}

	public String getWWN() {
		return getKey().getWWN();
	}

	public String getIP() {
		return IP;
	}

	public void setIP(String IP) {
		this.IP = IP;
	}

	@Override
	public final String toString() {
		return "HBA " + getKey();
	}

	@Override
	protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
		addAttribute(writer, "hostName", getHostName());
		addAttribute(writer, "wwn", getWWN());
		// May be null when no IP was set.
		addAttribute(writer, "IP", IP);
	}

	/**
	 * Ordering is by WWN, then host name, then instance.
	 */
	public static final class HBAKey implements Key<HBAKey> {
		private final ClariionInstance.ClariionInstanceKey clariionInstanceKey;
		private final String hostName;
		private final String WWN;

		public HBAKey(ClariionInstance.ClariionInstanceKey clariionInstanceKey, String hostName, String WWN) {
			this.clariionInstanceKey = clariionInstanceKey;
			this.hostName = hostName;
			this.WWN = WWN;
		}

		@Override
		public final boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			final HBAKey that = (HBAKey) o;

			// equals tolerates null parts, while compareTo does not.
			if (clariionInstanceKey != null ? !clariionInstanceKey.equals(that.clariionInstanceKey) : that.clariionInstanceKey != null) return false;
			if (hostName != null ? !hostName.equals(that.hostName) : that.hostName != null) return false;
			return WWN != null ? WWN.equals(that.WWN) : that.WWN == null;
		}

		@Override
		public final int hashCode() {
			int result = clariionInstanceKey != null ? clariionInstanceKey.hashCode() : 0;
			result = 29 * result + (hostName != null ? hostName.hashCode() : 0);
			result = 29 * result + (WWN != null ? WWN.hashCode() : 0);
			return result;
		}

		@Override
		public int compareTo(HBAKey otherKey) {
			// WWN decides first, so sorted HBAs are grouped by WWN, and one WWN under two hosts is
			// ordered by host name.
			int i = WWN.compareTo(otherKey.WWN);
			if (i == 0) {
				i = hostName.compareTo(otherKey.hostName);
			}
			if (i != 0) {
				return i;
			}
			// The instance is compared last, and both keys need a non-null instance key here.
			return clariionInstanceKey.compareTo(otherKey.getClariionInstanceKey());
		}

		@Override
		public String toString() {
			// Instance key, host name and WWN, joined by colons.
			return clariionInstanceKey.toString() + ":" + hostName + ":" + WWN;
		}

		public ClariionInstance.ClariionInstanceKey getClariionInstanceKey() {
			return clariionInstanceKey;
		}

		public String getHostName() {
			return hostName;
		}

		public String getWWN() {
			return WWN;
		}
	}
}
