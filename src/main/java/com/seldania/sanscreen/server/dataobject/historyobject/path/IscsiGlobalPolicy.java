/*
 * Holds an iSCSI policy that covers a whole kind of object rather than one host. It adds an
 * enabled flag to the inherited conditions and history timing, and subclasses supply the concrete
 * kind. The flag takes part in equals and hashCode, so two records that differ only in whether
 * they are enabled count as different.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.path;

import com.seldania.sanscreen.types.ShareVolumeScopeType;

/**
 * An iSCSI policy for all objects of a kind; it applies only while enabled.
 */
public abstract class IscsiGlobalPolicy extends IscsiPolicy {

  private static final long serialVersionUID = 1L;

  /**
   * Set only by the constructors and never changed, so a change of state means a new record.
   */
  private boolean enabled;

  protected IscsiGlobalPolicy(Long id, boolean securityRequired,
                              ShareVolumeScopeType shareVolumeScopeType, int minNumberOfSessions,
                              int minNumberOfConnections, String owner, boolean enabled, int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {
    super(id, securityRequired, shareVolumeScopeType, minNumberOfSessions, minNumberOfConnections, owner, changeId, startTime, endTime, createTime, isCreate, isTerminate);
    this.enabled = enabled;
  }

  protected IscsiGlobalPolicy(Long id, boolean securityRequired,
                              ShareVolumeScopeType shareVolumeScopeType, int minNumberOfSessions,
                              int minNumberOfConnections, String owner, boolean enabled) {
    super(id, securityRequired, shareVolumeScopeType, minNumberOfSessions, minNumberOfConnections, owner);
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return enabled;
  }

  @Override
  public boolean equals(Object o) {
    // The cast is reached only after super.equals returned true, so it depends on that method
    // rejecting objects of other classes.
    return super.equals(o) && enabled == ((IscsiGlobalPolicy) o).enabled;
  }

  @Override
  public int hashCode() {
    // Example: a parent hash of 10 gives 311 when enabled and 310 when not.
    return 31 * super.hashCode() + (enabled ? 1 : 0);
  }
}
