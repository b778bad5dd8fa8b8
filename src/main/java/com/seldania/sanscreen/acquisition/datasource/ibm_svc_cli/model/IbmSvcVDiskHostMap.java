/*
 * Models one mapping of a vDisk to a host inside a cluster, holding the SCSI ID under which the
 * host sees it. The constructor builds three keys from the parent cluster's key and the two IDs:
 * one for the host, one used to resolve the vDisk through the cluster's vDisk collection, and one
 * that identifies the mapping itself. marshallAttributes writes the host ID, vDisk ID and SCSI ID
 * as XML attributes after the base attributes.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class IbmSvcVDiskHostMap extends XMLNode<IbmSvcCluster> {

	private final int scsiID;
	private final IbmSvcHost.Key hostKey;
	private final IbmSvcVDisk.Key vDiskKey;
	/**
	 * Identity of this mapping, and the key under which the cluster's host-map collection stores
	 * it.
	 */
	private final Key key;

	IbmSvcVDiskHostMap(IbmSvcCluster parent, String hostID,
			String vDiskID, int scsiID) {
		super(parent, "VDiskHostMap");
		this.scsiID = scsiID;
		this.hostKey = new IbmSvcHost.Key(parent.getKey(), hostID);
		this.vDiskKey = new IbmSvcVDisk.Key(parent.getKey(), vDiskID);
		this.key = new Key(parent.getKey(), hostID, vDiskID);
	}

	public int getSCSIID() {
		return scsiID;
	}

	public IbmSvcHost.Key getHostKey() {
		return hostKey;
	}

	/**
	 * Looks the vDisk up again on every call, using the stored vDisk key in the parent cluster's
	 * vDisk collection, so no vDisk reference is cached here.
	 */
	public IbmSvcVDisk getVDisk() {
		IbmSvcCluster parentCluster = getParent();
		IbmSvcVDisks ibmSvcMDisks = parentCluster.getIbmSvcVDisks();
		return ibmSvcMDisks.get(vDiskKey);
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
		addAttribute(writer, "hostId", getKey().getHostID());
		addAttribute(writer, "vDiskId", getKey().getVDiskID());
		addAttribute(writer, "scsiId", scsiID);
	}

	/**
	 * Composite key of cluster key, host ID and vDisk ID; getKeyValue joins them with dots, e.g.
	 * cluster value c1, host 3 and vDisk 7 give c1.3.7.
	 */
	public static final class Key extends KeyBase<Key> implements com.seldania.sanscreen.acquisition.schema.Key<Key> {
		private final IbmSvcCluster.Key clusterKey;
		private final String hostID;
		private final String vDiskID;

		public Key(IbmSvcCluster.Key clusterKey, String hostID, String vDiskID) {
			this.clusterKey = clusterKey;
			this.hostID = hostID;
			this.vDiskID = vDiskID;
		}

		public IbmSvcCluster.Key getClusterKey() {
			return clusterKey;
		}

		public String getHostID() {
			return hostID;
		}

		public String getVDiskID() {
			return vDiskID;
		}

		@Override
		public String getKeyValue() {
			return clusterKey.getKeyValue() + "." + hostID + "." + vDiskID;
		}

		@Override
		public final boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;

			Key that = (Key) o;

			// Each field is compared in a null-safe way, so two null fields count as equal.
			if (clusterKey != null ? !clusterKey.equals(that.clusterKey)
					: that.clusterKey != null)
				return false;
			if (vDiskID != null ? !vDiskID.equals(that.vDiskID)
					: that.vDiskID != null)
				return false;
			if (hostID != null ? !hostID.equals(that.hostID)
					: that.hostID != null)
				return false;

			return true;
		}

		@Override
		public final int hashCode() {
			int result = clusterKey != null ? clusterKey.hashCode() : 0;
			// Combines the fields with multiplier 29, using the same fields as equals, so equal
			// keys get equal hashes.
			result = 29 * result + (vDiskID != null ? vDiskID.hashCode() : 0);
			result = 29 * result + (hostID != null ? hostID.hashCode() : 0);
			return result;
		}

		/**
		 * Orders by vDisk ID first, then host ID, then cluster key, so all mappings that share a
		 * vDisk ID sort next to each other.
		 */
		@Override
		public int compareTo(Key otherKey) {
			{
				int i = vDiskID.compareTo(otherKey.vDiskID);
				if (i != 0)
					return i;
			}
			{
				int i = hostID.compareTo(otherKey.hostID);
				if (i != 0)
					return i;
			}
			return clusterKey.compareTo(otherKey.clusterKey);
		}

	}

}
