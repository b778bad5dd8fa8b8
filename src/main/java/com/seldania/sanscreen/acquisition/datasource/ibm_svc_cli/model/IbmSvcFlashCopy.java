/*
 * Models a FlashCopy mapping between a source virtual disk and a destination virtual disk in one
 * cluster, written as a "FlashCopy" XML element. The constructor builds three keys from the same
 * parent cluster key: one for each virtual disk, plus the mapping's own Key over the cluster and
 * both disk IDs. A mapping is therefore identified by its disk pair, not by its name. Name and
 * status are set later, and the status also drives the translation to a storage synchronization
 * state.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageSynchronizationState;

import java.io.IOException;
import java.io.Writer;

public class IbmSvcFlashCopy extends XMLNode<IbmSvcCluster> {
  private final IbmSvcVDisk.Key sourceVDiskKey;
  private final IbmSvcVDisk.Key destVDiskKey;
  private final Key key;
  private String name;

  public IbmSvcVDisk.Key getSourceVDiskKey() {
    return sourceVDiskKey;
  }

  public IbmSvcVDisk.Key getDestVDiskKey() {
    return destVDiskKey;
  }

  private String status;

  IbmSvcFlashCopy(IbmSvcCluster parent, String sourceVDiskID, String destVDiskID) {
    super(parent, "FlashCopy");
    // Both disk keys reuse the parent cluster key, so the referenced virtual disks are keyed under
    // the same cluster as the mapping.
    this.sourceVDiskKey = new IbmSvcVDisk.Key(parent.getKey(), sourceVDiskID);
    this.destVDiskKey = new IbmSvcVDisk.Key(parent.getKey(), destVDiskID);
    this.key = new Key(parent.getKey(), sourceVDiskID, destVDiskID);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + " " + key.getKeyValue();
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getStatus() {
    return status;
  }

  // Maps the FlashCopy status to a synchronization state; unrecognized statuses map to UNKNOWN.
  public StorageSynchronizationState getStorageSynchronizationState() {
    if (status == null) {
      return StorageSynchronizationState.UNKNOWN;
    }
    // Lower-casing first makes the match case-insensitive, so "Copying" and "COPYING" both give
    // IN_PROGRESS_SYNCHRONIZING.
    switch (status.toLowerCase()) {
      case "idle_or_copied":
        return StorageSynchronizationState.SYNCRONIZED;
      case "copying":
        return StorageSynchronizationState.IN_PROGRESS_SYNCHRONIZING;
      case "stopped":
        return StorageSynchronizationState.SPLIT;
      // These listed statuses share the default branch, so they give UNKNOWN just like any status
      // that is not listed.
      case "preparing":
      case "stopping":
      case "suspended":
      case "prepared":
      default:
        return StorageSynchronizationState.UNKNOWN;
    }
  }


  public void setStatus(String status)
  {
    this.status = status;
  }


  @Override
  protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
    super.marshallAttributes(writer);
    // Only the bare disk IDs are written; the cluster part of each key is not written here.
    addAttribute(writer, "sourceVDiskID", sourceVDiskKey.getvDiskID());
    addAttribute(writer, "destVDiskID", destVDiskKey.getvDiskID());
    addAttribute(writer, "name", name);
    addAttribute(writer, "status", status);
  }

  @Override
  public Key getKey() {
    return key;
  }


  public static final class Key extends KeyBase implements com.seldania.sanscreen.acquisition.schema.Key<Key> {
    /**
     * These fields are package-private, so other classes in this package can read them directly as
     * well as through the getters.
     */
    final IbmSvcCluster.Key clusterKey;
    final String sourceVDiskID;
    final String destVDiskID;


    public Key(IbmSvcCluster.Key clusterKey, String sourceVDiskID, String destVDiskID) {
      this.clusterKey = clusterKey;
      this.sourceVDiskID = sourceVDiskID;
      this.destVDiskID = destVDiskID;
    }

    public IbmSvcCluster.Key getClusterKey() {
      return clusterKey;
    }

    public String getSourceVDiskID() {
      return sourceVDiskID;
    }

    public String getDestVDiskID() {
      return destVDiskID;
    }

    @Override
    public String getKeyValue() {
      // For cluster "c1", source "3" and destination "4" this yields "c1.3.4".
      return clusterKey.getKeyValue() + '.' + sourceVDiskID + '.' + destVDiskID;
    }


    @Override
    public final boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }

      Key that = (Key) o;

      if (clusterKey != null ? !clusterKey.equals(that.clusterKey) : that.clusterKey != null) {
        return false;
      }
      if (sourceVDiskID != null ? !sourceVDiskID.equals(that.sourceVDiskID) : that.sourceVDiskID != null) {
        return false;
      }
      if (destVDiskID != null ? !destVDiskID.equals(that.destVDiskID) : that.destVDiskID != null) {
        return false;
      }

      return true;
    }


    @Override
    public final int hashCode() {
      int result = clusterKey != null ? clusterKey.hashCode() : 0;
      result = 29 * result + (sourceVDiskID != null ? sourceVDiskID.hashCode() : 0);
      // Folds all three fields. With a null cluster key, source "1" and destination "2", the
      // result is 29*(29*0 + 49) + 50 = 1471.
      result = 29 * result + (destVDiskID != null ? destVDiskID.hashCode() : 0);
      return result;
    }


    @Override
    public int compareTo(Key otherKey) {
      // Sorts by source disk ID, then by destination disk ID, both in string order, and finally by
      // cluster key. None of the three may be null.
      int i = sourceVDiskID.compareTo(otherKey.sourceVDiskID);
      if (i != 0) {
        return i;
      }
      i = destVDiskID.compareTo(otherKey.destVDiskID);
      if (i != 0) {
        return i;
      }
      return clusterKey.compareTo(otherKey.clusterKey);
    }
  }
}
