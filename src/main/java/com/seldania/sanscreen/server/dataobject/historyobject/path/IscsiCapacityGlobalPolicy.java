/*
 * IscsiCapacityGlobalPolicy is a global iSCSI policy that adds a long capacity value to the
 * conditions inherited from IscsiGlobalPolicy. Its constructors pass everything else up unchanged.
 * Its key carries no instance data. sameConditions extends the parent's comparison with an exact
 * capacity match.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.path;

import com.google.common.base.Preconditions;
import com.seldania.sanscreen.server.dataobject.historyobject.key.IscsiCapacityGlobalPolicyKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.types.ShareVolumeScopeType;

/**
 * A global Iscsi policy with a capacity condition.
 *
 */
public class IscsiCapacityGlobalPolicy extends IscsiGlobalPolicy {

  private static final long serialVersionUID = 1L;

  private long capacity;

  public IscsiCapacityGlobalPolicy(Long id, boolean securityRequired,
                                   ShareVolumeScopeType shareVolumeScopeType, int minNumberOfSessions,
                                   int minNumberOfConnections, String owner, boolean enabled, long capacity, int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {
    super(id, securityRequired, shareVolumeScopeType, minNumberOfSessions, minNumberOfConnections, owner, enabled, changeId, startTime, endTime, createTime, isCreate, isTerminate);
    this.capacity = capacity;
  }

  public IscsiCapacityGlobalPolicy(Long id, boolean securityRequired,
                                   ShareVolumeScopeType shareVolumeScopeType, int minNumberOfSessions,
                                   int minNumberOfConnections, String owner, boolean enabled, long capacity) {
    super(id, securityRequired, shareVolumeScopeType, minNumberOfSessions, minNumberOfConnections, owner, enabled);
    this.capacity = capacity;
  }

  public long getCapacity() {
    return capacity;
  }

  public void setCapacity(long capacity) {
    this.capacity = capacity;
  }

  @Override
  public Key getKey() {
    // A new argument-less key is built on each call, so the key does not depend on this instance's
    // fields.
    return new IscsiCapacityGlobalPolicyKey();
  }

  @Override
  public boolean sameConditions(IscsiPolicy iscsiPolicy) {
    // Throws IllegalArgumentException for any other policy type, and for null, since instanceof is
    // false for null.
    Preconditions.checkArgument(iscsiPolicy instanceof IscsiCapacityGlobalPolicy);

    IscsiCapacityGlobalPolicy capacityPolicy = (IscsiCapacityGlobalPolicy) iscsiPolicy;
    // Parent conditions must match and capacities must be exactly equal: 100 against 100 passes,
    // 100 against 200 fails.
    return super.sameConditions(iscsiPolicy)
           && capacity == capacityPolicy.capacity;
  }
}
