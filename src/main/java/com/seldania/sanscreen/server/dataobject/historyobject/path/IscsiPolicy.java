/*
 * IscsiPolicy is the abstract base for iSCSI policies. It holds whether security is required, the
 * share-volume scope, minimum session and connection counts, and an owner. Its constructors pass
 * the id, and the history values when given, to HistoryObject. Integer minimums use -1 for "not
 * set". equals covers every field, owner included; sameConditions compares only the requirements,
 * and subclasses extend it with their own conditions.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.path;

import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.types.ShareVolumeScopeType;

/**
 * Contains the redundancy requirements of an Iscsi
 *
 */
public abstract class IscsiPolicy extends HistoryObject {

  private static final long serialVersionUID = 1L;

  public static final int UNSET = -1;       // marks an integer field as not set

  private boolean securityRequired;
  private ShareVolumeScopeType shareVolumeScopeType;
  /**
   * -1 here means no minimum was given; isMinNumberOfSessionsSet tests for it.
   */
  private int minNumberOfSessions;

  private int minNumberOfConnections;
  private String owner;

  /**
   * Full constructor for a record whose history values are known.
   */
  protected IscsiPolicy(Long id, boolean securityRequired,
                        ShareVolumeScopeType shareVolumeScopeType,
                        int minNumberOfSessions, int minNumberOfConnections, String owner,
                        int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {
    super(id, changeId, startTime, endTime, createTime, isCreate, isTerminate);

    this.securityRequired = securityRequired;
    this.shareVolumeScopeType = shareVolumeScopeType;
    this.minNumberOfSessions = minNumberOfSessions;
    this.minNumberOfConnections = minNumberOfConnections;
    this.owner = owner;
  }

  /**
   * Short constructor: only the id goes to HistoryObject.
   */
  protected IscsiPolicy(Long id, boolean securityRequired,
                        ShareVolumeScopeType shareVolumeScopeType,
                        int minNumberOfSessions, int minNumberOfConnections, String owner) {
    super(id);

    this.securityRequired = securityRequired;
    this.shareVolumeScopeType = shareVolumeScopeType;
    this.minNumberOfSessions = minNumberOfSessions;
    this.minNumberOfConnections = minNumberOfConnections;
    this.owner = owner;
  }

  public boolean isSecurityRequired() {
    return securityRequired;
  }

  public void setSecurityRequired(boolean securityRequired) {
    this.securityRequired = securityRequired;
  }

  public ShareVolumeScopeType getShareVolumeScopeType() {
    return shareVolumeScopeType;
  }

  public void setShareVolumeScopeType(ShareVolumeScopeType shareVolumeScopeType) {
    this.shareVolumeScopeType = shareVolumeScopeType;
  }

  public int getMinNumberOfSessions() {
    return minNumberOfSessions;
  }

  public void setMinNumberOfSessions(int minNumberOfSessions) {
    this.minNumberOfSessions = minNumberOfSessions;
  }

  public int getMinNumberOfConnections() {
    return minNumberOfConnections;
  }

  public void setMinNumberOfConnections(int minNumberOfConnections) {
    this.minNumberOfConnections = minNumberOfConnections;
  }

  public String getOwner() {
    return owner;
  }

  public void setOwner(String owner) {
    this.owner = owner;
  }

  public boolean isMinNumberOfSessionsSet() {
    // Compares with the literal -1, the same value as UNSET.
    return minNumberOfSessions != -1;
  }

  public boolean isMinNumberOfConnectionsSet() {
    return minNumberOfConnections != -1;
  }

  @Override
  public boolean equals(Object o) {

    if (this == o) {
      return true;
    }
    // The exact class must match, so different subclasses never compare equal.
    if ((o == null) || (getClass() != o.getClass())) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }

    IscsiPolicy that = (IscsiPolicy) o;

    // Every field counts here, owner included, with null-safe checks for owner and scope.
    return !(minNumberOfConnections != that.minNumberOfConnections ||
             minNumberOfSessions != that.minNumberOfSessions ||
             securityRequired != that.securityRequired ||
             (owner != null ? !owner.equals(that.owner) : that.owner != null) ||
             (shareVolumeScopeType != null ? !shareVolumeScopeType.equals(that.shareVolumeScopeType)
                                           : that.shareVolumeScopeType != null)
    );
  }

  @Override
  public int hashCode() {

    // Starts from the HistoryObject hash and folds in the same five fields with multiplier 31;
    // true contributes 1 and false 0.
    int result = super.hashCode();
    result = 31 * result + (securityRequired ? 1 : 0);
    result = 31 * result + (shareVolumeScopeType != null ? shareVolumeScopeType.hashCode() : 0);
    result = 31 * result + minNumberOfSessions;
    result = 31 * result + minNumberOfConnections;
    result = 31 * result + (owner != null ? owner.hashCode() : 0);
    return result;
  }

  /**
   * Unlike equals, this ignores the owner, id and history values and needs a non-null argument;
   * policies with 2 sessions, 1 connection, security on and the same scope but different owners
   * pass here yet are not equal.
   */
  public boolean sameConditions(IscsiPolicy iscsiPolicy) {
    return (minNumberOfConnections == iscsiPolicy.minNumberOfConnections &&
            minNumberOfSessions == iscsiPolicy.minNumberOfSessions &&
            securityRequired == iscsiPolicy.securityRequired &&
            (shareVolumeScopeType != null ? shareVolumeScopeType.equals(iscsiPolicy.shareVolumeScopeType)
                                          : iscsiPolicy.shareVolumeScopeType == null));
  }
}
