/*
 * IscsiStorageGlobalPolicy is a global iSCSI policy that adds no fields of its own. Both
 * constructors hand everything to IscsiGlobalPolicy, and the class differs from it only in getKey,
 * which returns an argument-less IscsiStorageGlobalPolicyKey.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.path;

import com.seldania.sanscreen.server.dataobject.historyobject.key.IscsiStorageGlobalPolicyKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.types.ShareVolumeScopeType;

/**
 * A global Iscsi policy for storage.
 *
 */
public class IscsiStorageGlobalPolicy extends IscsiGlobalPolicy {

  private static final long serialVersionUID = 1L;

  public IscsiStorageGlobalPolicy(Long id, boolean securityRequired,
                                  ShareVolumeScopeType shareVolumeScopeType, int minNumberOfSessions,
                                  int minNumberOfConnections, String owner, boolean enabled, int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {
    super(id, securityRequired, shareVolumeScopeType, minNumberOfSessions, minNumberOfConnections, owner, enabled, changeId, startTime, endTime, createTime, isCreate, isTerminate);
  }

  public IscsiStorageGlobalPolicy(Long id, boolean securityRequired,
                                  ShareVolumeScopeType shareVolumeScopeType, int minNumberOfSessions,
                                  int minNumberOfConnections, String owner, boolean enabled) {
    super(id, securityRequired, shareVolumeScopeType, minNumberOfSessions, minNumberOfConnections, owner, enabled);
  }

  @Override
  public Key getKey() {
    // A new key is built on each call and takes nothing from this instance.
    return new IscsiStorageGlobalPolicyKey();
  }
}
