/*
 * FcPolicy is the abstract base for FC redundancy policies. It holds the requirement fields they
 * share: redundancy type, hop count, host-port and storage-port redundancy, share-volume scope and
 * owner. Its constructors pass the id, and the history values when given, to HistoryObject and
 * store the rest. Integer requirements use UNSET to mean "not specified", which the isSet methods
 * test. equals and hashCode layer all six fields over the HistoryObject versions, and subclasses
 * such as Approve extend them in turn.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.path;

import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.types.RedundancyType;
import com.seldania.sanscreen.types.ShareVolumeScopeType;

/**
 * The common fields of an FC redundancy policy
 *
 */
public abstract class FcPolicy extends HistoryObject {

  private static final long serialVersionUID = 1L;

  /**
   * Sentinel for an integer requirement that was not given; the three isSet predicates compare
   * against it.
   */
  public static int UNSET = -1;

  /**
   * Redundancy, share scope and owner may be null; equals and hashCode handle null for each of
   * them.
   */
  private RedundancyType redundancy;
  private int hopsNumber;
  private int hostPortRedundancy;
  private int storagePortRedundancy;
  private ShareVolumeScopeType shareVolumeScopeType;
  private String owner;

  /**
   * Full constructor for a record whose history values are known; those go straight to
   * HistoryObject.
   */
  protected FcPolicy(Long id, RedundancyType redundancy,
                     int hopsNumber, int hostPortRedundancy, int storagePortRedundancy,
                     ShareVolumeScopeType shareVolumeScopeType, String owner, int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {
    super(id, changeId, startTime, endTime, createTime, isCreate, isTerminate);

    this.redundancy = redundancy;
    this.hopsNumber = hopsNumber;
    this.hostPortRedundancy = hostPortRedundancy;
    this.storagePortRedundancy = storagePortRedundancy;
    this.shareVolumeScopeType = shareVolumeScopeType;
    this.owner = owner;
  }

  /**
   * Short constructor: only the id goes to HistoryObject, and the policy fields are stored as
   * given.
   */
  protected FcPolicy(Long id, RedundancyType redundancy,
                     int hopsNumber, int hostPortRedundancy, int storagePortRedundancy,
                     ShareVolumeScopeType shareVolumeScopeType, String owner) {
    super(id);

    this.redundancy = redundancy;
    this.hopsNumber = hopsNumber;
    this.hostPortRedundancy = hostPortRedundancy;
    this.storagePortRedundancy = storagePortRedundancy;
    this.shareVolumeScopeType = shareVolumeScopeType;
    this.owner = owner;
  }

  public boolean isSetStoragePortRedundancy() {
    // Goes through the getter, so an override of getStoragePortRedundancy changes the answer; the
    // other two predicates read their fields directly.
    return getStoragePortRedundancy() != UNSET;
  }

  public boolean isSetHopsNumber() {
    return hopsNumber != UNSET;
  }

  public boolean isSetHostPortRedundancy() {
    return hostPortRedundancy != UNSET;
  }

  public RedundancyType getRedundancy() {
    return redundancy;
  }

  public void setRedundancy(RedundancyType redundancy) {
    this.redundancy = redundancy;
  }

  public int getHopsNumber() {
    return hopsNumber;
  }

  public void setHopsNumber(int hopsNumber) {
    this.hopsNumber = hopsNumber;
  }

  public int getHostPortRedundancy() {
    return hostPortRedundancy;
  }

  public void setHostPortRedundancy(int hostPortRedundancy) {
    this.hostPortRedundancy = hostPortRedundancy;
  }

  public int getStoragePortRedundancy() {
    return storagePortRedundancy;
  }

  public void setStoragePortRedundancy(int storagePortRedundancy) {
    this.storagePortRedundancy = storagePortRedundancy;
  }

  public ShareVolumeScopeType getShareVolumeScopeType() {
    return shareVolumeScopeType;
  }

  public void setShareVolumeScopeType(ShareVolumeScopeType shareVolumeScopeType) {
    this.shareVolumeScopeType = shareVolumeScopeType;
  }

  public String getOwner() {
    return owner;
  }

  public void setOwner(String owner) {
    this.owner = owner;
  }

  @Override
  public boolean equals(Object o) {

    if (this == o) {
      return true;
    }
    // The exact class must match, so policies of two different subclasses are never equal even
    // with identical fields.
    if ((o == null) || (getClass() != o.getClass())) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }

    FcPolicy fcPolicy = (FcPolicy) o;

    // Primitive requirements compare by value, so two UNSET values match.
    if (hopsNumber != fcPolicy.hopsNumber) {
      return false;
    }
    if (hostPortRedundancy != fcPolicy.hostPortRedundancy) {
      return false;
    }
    if (storagePortRedundancy != fcPolicy.storagePortRedundancy) {
      return false;
    }
    // Null-safe: two null owners match, while null against a non-null owner does not.
    if (owner != null ? !owner.equals(fcPolicy.owner) : fcPolicy.owner != null) {
      return false;
    }
    if (redundancy != null ? !redundancy.equals(fcPolicy.redundancy) : fcPolicy.redundancy != null) {
      return false;
    }
    if (shareVolumeScopeType != null ? !shareVolumeScopeType.equals(fcPolicy.shareVolumeScopeType)
                                     : fcPolicy.shareVolumeScopeType != null) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {

    // Starts from the HistoryObject hash and folds in the same six fields with multiplier 31,
    // keeping it consistent with equals; null references contribute 0.
    int result = super.hashCode();
    result = 31 * result + (redundancy != null ? redundancy.hashCode() : 0);
    result = 31 * result + hopsNumber;
    result = 31 * result + hostPortRedundancy;
    result = 31 * result + storagePortRedundancy;
    result = 31 * result + (shareVolumeScopeType != null ? shareVolumeScopeType.hashCode() : 0);
    result = 31 * result + (owner != null ? owner.hashCode() : 0);
    return result;
  }
}
