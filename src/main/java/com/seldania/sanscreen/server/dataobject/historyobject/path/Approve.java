/*
 * Approve holds one FC redundancy policy scoped by host, storage and volume ids, on top of the
 * requirement fields it inherits from FcPolicy. The ids form the identity key through getKey and
 * also decide the scope. A storage id that is neither null nor LONG_NULL_ID makes it a path
 * policy; otherwise a set host id makes it a host policy. equals and hashCode extend the FcPolicy
 * versions with the three ids. equalsPolicies compares only the requirement values, so policies on
 * different targets can be found to demand the same thing.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.path;

import com.soltevo.oci.platform.common.ServerConstant;
import com.seldania.sanscreen.server.dataobject.historyobject.key.ApproveKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.types.RedundancyType;
import com.seldania.sanscreen.types.ShareVolumeScopeType;

/**
 * Each approve object represents a redundancy policy for a route.
 */
public class Approve extends FcPolicy implements PathBase {

  private static final long serialVersionUID = 1L;

  /**
   * Each of these ids may be null or LONG_NULL_ID, and the scope predicates below treat both of
   * those values as "not set".
   */
  private Long hostId;
  private Long storageId;
  private Long volumeId;

  /**
   * The two values getApproveType can return.
   */
  public static final String TYPE_PATH = "Path";
  public static final String TYPE_HOST = "Host";

  /**
   * Full constructor, used when the history values are known: change id, start, end and create
   * times, and the create/terminate flags all go up to FcPolicy.
   */
  public Approve(Long id, Long hostId, Long storageId, Long volumeId, RedundancyType redundancy,
                 int hopsNumber, int hostPortRedundancy, int storagePortRedundancy, ShareVolumeScopeType shareVolumeScopeType,
                 String owner, int changeId, long startTime, long endTime, long createTime,
                 boolean isCreate, boolean isTerminate) {
    super(id, redundancy, hopsNumber, hostPortRedundancy, storagePortRedundancy, shareVolumeScopeType, owner, changeId,
          startTime, endTime, createTime, isCreate, isTerminate);

    this.hostId = hostId;
    this.storageId = storageId;
    this.volumeId = volumeId;
  }

  /**
   * Short constructor: only the id and the policy fields go up, so the history values are whatever
   * the HistoryObject(Long) constructor leaves.
   */
  public Approve(Long id, Long hostId, Long storageId, Long volumeId, RedundancyType redundancy,
                 int hopsNumber, int hostPortRedundancy, int storagePortRedundancy, ShareVolumeScopeType shareVolumeScopeType,
                 String owner) {
    super(id, redundancy, hopsNumber, hostPortRedundancy, storagePortRedundancy, shareVolumeScopeType, owner);

    this.hostId = hostId;
    this.storageId = storageId;
    this.volumeId = volumeId;
  }

  /**
   * Copy constructor: reads every value of the source through its getter, history flags included,
   * and feeds them to the full constructor.
   */
  public Approve(Approve approve) {
    this(approve.getId(), approve.getHostId(), approve.getStorageId(), approve.getVolumeId(),
         approve.getRedundancy(), approve.getHopsNumber(), approve.getHostPortRedundancy(),
         approve.getStoragePortRedundancy(), approve.getShareVolumeScopeType(), approve.getOwner(),
         approve.getChangeId(), approve.getStartTime(), approve.getEndTime(), approve.getCreateTime(),
         approve.isCreateRecord(), approve.isTerminateRecord());
  }

  @Override
  public Key getKey() {
    // Only the three ids are passed to the key; redundancy, hops, owner and the history values
    // play no part in it.
    return new ApproveKey(getHostId(), getStorageId(), getVolumeId());
  }

  @Override
  public Long getHostId() {

    return hostId;
  }

  public void setHostId(Long hostId) {

    this.hostId = hostId;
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

  public String getApproveType() {

    // Path wins whenever a storage id is set; every other case reports Host, even one with no host
    // id (hostId null, storageId null gives "Host").
    if (isSpecificPathPolicy())
    return TYPE_PATH;
    else
    return TYPE_HOST;
  }

  @Override
  public boolean equals(Object o) {

    if (this == o) {
      return true;
    }
    // The exact class must match, so an Approve never equals an instance of a subclass.
    if ((o == null) || (getClass() != o.getClass())) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }

    Approve approve = (Approve) o;

    // Null-safe comparisons: two null ids match, but null and LONG_NULL_ID do not, even though the
    // scope predicates treat both as unset.
    if (hostId != null ? !hostId.equals(approve.hostId) : approve.hostId != null) {
      return false;
    }
    if (storageId != null ? !storageId.equals(approve.storageId) : approve.storageId != null) {
      return false;
    }
    if (volumeId != null ? !volumeId.equals(approve.volumeId) : approve.volumeId != null) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {

    // Mixes in the same three ids that equals compares, so equal objects hash alike.
    int result = super.hashCode();
    result = 31 * result + (hostId != null ? hostId.hashCode() : 0);
    result = 31 * result + (storageId != null ? storageId.hashCode() : 0);
    result = 31 * result + (volumeId != null ? volumeId.hashCode() : 0);
    return result;
  }

  public boolean isSpecificPathPolicy() {

    // Only the storage id is consulted; the host and volume ids do not affect this answer.
    return (storageId != null && !storageId.equals(ServerConstant.LONG_NULL_ID));
  }

  public boolean isHostPolicy() {

    // Requires no specific storage and a set host id, so with both ids null or LONG_NULL_ID a
    // policy is neither a host nor a path policy.
    return (isSpecificPathPolicy() == false)
      && (!(hostId == null || hostId.equals(ServerConstant.LONG_NULL_ID)));
  }

  public boolean isToSpecifcVolumePolicy() {

    // Checked independently of the storage id, so a volume can be set on a policy that is not a
    // path policy.
    return volumeId != null && !volumeId.equals(ServerConstant.LONG_NULL_ID);
  }

  public boolean isGlobalStoragePolicy() {

    // The exact complement of isSpecificPathPolicy.
    return (storageId == null || storageId.equals(ServerConstant.LONG_NULL_ID));
  }

  public boolean isGlobalPolicy() {

    // Returns false for every Approve, whatever its ids.
    return false;
  }

  @Override
  public String toString() {
    return "Approve{" +
        "hostId=" + getHostId() +
        ", storageId=" + getStorageId() +
        ", volumeId=" + getVolumeId() +
        ", redundancy=" + getRedundancy() +
        ", hopsNumber=" + getHopsNumber() +
        ", hostPortRedundancy=" + getHostPortRedundancy() +
        ", storagePortRedundancy=" + getStoragePortRedundancy() +
        ", owner='" + getOwner() + '\'' +
        ", share='" + getShareVolumeScopeType() + '\'' +
        '}';
  }

  /**
   * Tests 2 policies to see if they contain the same fields (excluding the ids, timestamps, owner, and others)
   *
   * @param other the policy to compare to
   * @return whether the policies are the same
   */
  public boolean equalsPolicies(Approve other) {
    /* Tests 2 policies to see if they contain the same fields */

    if (!this.getRedundancy().equals(other.getRedundancy()))
      return false;
    // Integer requirements compare by value, so UNSET (-1) on both sides counts as a match.
    if (this.getHopsNumber() != other.getHopsNumber())
      return false;
    if (this.getHostPortRedundancy() != other.getHostPortRedundancy())
      return false;
    if (this.getStoragePortRedundancy() != other.getStoragePortRedundancy())
      return false;
    // Redundancy and share scope are compared by calling equals on this policy's values, so both
    // must be non-null here, and other must be non-null; owner, ids and history values are
    // ignored.
    if (!this.getShareVolumeScopeType().equals(other.getShareVolumeScopeType()))
      return false;

    return true;
  }
}
