/*
 * Records an extent count for one pairing of a virtual disk and an id within a cluster, as an XML
 * node whose key is cluster key, disk id and id, with the copy id and the count written as plain
 * attributes.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class IbmSvcVDiskExtent extends XMLNode<IbmSvcCluster> {
  private final String copyID;
  private final Integer numExtents;
  private final Key key;

  IbmSvcVDiskExtent(IbmSvcCluster parent, String vDiskID, String copyID, String id, Integer numExtents) {
    super(parent, "VDiskExtent");
    this.copyID = copyID;
    this.numExtents = numExtents;
    // copyID is left out of the key, so entries with the same disk id and id but different copy
    // ids collide in IbmSvcVDiskExtents.
    key = new Key(parent.getKey(), vDiskID, id);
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
  protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
    super.marshallAttributes(writer);
    // Only id and disk id are written from the key; the cluster key is not written as an
    // attribute.
    addAttribute(writer, "id",         getKey().getId());
    addAttribute(writer, "vDiskId",    getKey().getVDiskID());
    addAttribute(writer, "copyId",     copyID);
    addAttribute(writer, "numExtents", numExtents);
  }

  public final static class Key extends KeyBase implements com.seldania.sanscreen.acquisition.schema.Key<Key> {
    private final IbmSvcCluster.Key clusterKey;
    private final String vDiskID;
    private final String id;

    public Key(IbmSvcCluster.Key clusterKey, String vDiskID, String id) {
      this.clusterKey = clusterKey;
      this.vDiskID = vDiskID;
      this.id = id;
    }

    public IbmSvcCluster.Key getClusterKey() {
      return clusterKey;
    }

    public String getVDiskID() {
      return vDiskID;
    }

    public String getId() {
      return id;
    }

    @Override
    public String getKeyValue() {
      // For example, cluster key value C, disk id 4 and id 12 give "C.4.12".
      return clusterKey.getKeyValue() + "." + vDiskID + "." + id;
    }

    @Override
    public final boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      final Key that = (Key) o;

      if (clusterKey != null ? !clusterKey.equals(that.clusterKey) : that.clusterKey != null)
        return false;
      if (vDiskID != null ? !vDiskID.equals(that.vDiskID) : that.vDiskID != null) return false;
      if (id != null ? !id.equals(that.id) : that.id != null) return false;

      return true;
    }

    @Override
    public final int hashCode() {
      int result = (clusterKey != null ? clusterKey.hashCode() : 0);
      result = 29 * result + (vDiskID != null ? vDiskID.hashCode() : 0);
      result = 29 * result + (id != null ? id.hashCode() : 0);
      return result;
    }

    @Override
    public int compareTo(Key otherKey) {
      // Orders by disk id, then id, then cluster key, comparing the ids as plain strings; the ids
      // must be non-null here, though equals accepts null.
      int i = vDiskID.compareTo(otherKey.vDiskID);
      if (i != 0) return i;

      i = id.compareTo(otherKey.id);
      if (i != 0) return i;

      return clusterKey.compareTo(otherKey.clusterKey);
    }
  }
}
