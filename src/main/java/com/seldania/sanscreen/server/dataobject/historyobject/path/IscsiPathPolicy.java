/*
 * IscsiPathPolicy is an iSCSI policy narrowed to a storage and a volume, on top of the host id it
 * inherits from IscsiHostPolicy. Host, storage and volume ids together form its key. equals and
 * hashCode add the storage and volume ids to the parent's comparison.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.path;

import com.seldania.sanscreen.server.dataobject.historyobject.key.IscsiPathPolicyKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.types.ShareVolumeScopeType;

/**
 * This Iscsi policy applied to specific storage, volume, and host
 *
 */
public class IscsiPathPolicy extends IscsiHostPolicy implements PathBase {

  private static final long serialVersionUID = 1L;

  /**
   * Either id may be null; equals and hashCode handle null for both.
   */
  private Long storageId;
  private Long volumeId;

  public IscsiPathPolicy(Long id, Long hostId, Long storageId, Long volumeId, boolean securityRequired,
                         ShareVolumeScopeType shareVolumeScopeType, int minNumberOfSessions,
                         int minNumberOfConnections, String owner, int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {
    super(id, hostId, securityRequired, shareVolumeScopeType, minNumberOfSessions, minNumberOfConnections, owner, changeId, startTime, endTime, createTime, isCreate, isTerminate);

    this.storageId = storageId;
    this.volumeId = volumeId;
  }

  public IscsiPathPolicy(Long id, Long hostId, Long storageId, Long volumeId, boolean securityRequired,
                         ShareVolumeScopeType shareVolumeScopeType, int minNumberOfSessions,
                         int minNumberOfConnections, String owner) {
    super(id, hostId, securityRequired, shareVolumeScopeType, minNumberOfSessions, minNumberOfConnections, owner);

    this.storageId = storageId;
    this.volumeId = volumeId;
  }

  @Override
  public Key getKey() {
    // The host id comes through the inherited getter, while storage and volume come from this
    // class's fields.
    return new IscsiPathPolicyKey(getHostId(), storageId, volumeId);
  }

  @Override
  public Long getStorageId() {
    return storageId;
  }

  public void setStorageId(Long storageId) {
    this.storageId = storageId;
  }

  @Override
  public Long getVolumeId() {
    return volumeId;
  }

  public void setVolumeId(Long volumeId) {
    this.volumeId = volumeId;
  }

  @Override
  public boolean equals(Object o) {

    if (this == o) {
      return true;
    }
    // The exact class must match, so a plain IscsiHostPolicy never equals a path policy.
    if ((o == null) || (getClass() != o.getClass())) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }

    IscsiPathPolicy that = (IscsiPathPolicy) o;

    // True only when both the storage and volume ids match, with null matching null.
    return !((storageId != null ? !storageId.equals(that.storageId) : that.storageId != null)
             || (volumeId != null ? !volumeId.equals(that.volumeId) : that.volumeId != null));
  }

  @Override
  public int hashCode() {

    // Extends the parent hash with the two ids compared in equals.
    int result = super.hashCode();
    result = 31 * result + (storageId != null ? storageId.hashCode() : 0);
    result = 31 * result + (volumeId != null ? volumeId.hashCode() : 0);
    return result;
  }
}
