/*
 * Holds the iSCSI policy record of a single host by adding the host id to the inherited conditions
 * and timing. Its key is built from the host id alone, so all records for one host map to the same
 * key. Equals still compares the inherited state as well as the host id.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.path;

import com.seldania.sanscreen.server.dataobject.historyobject.key.IscsiHostPolicyKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.types.ShareVolumeScopeType;

/**
 * The iSCSI policy of one host.
 */
public class IscsiHostPolicy extends IscsiPolicy {

  private static final long serialVersionUID = 1L;

  /**
   * May be null; equals compares it with Objects.equals and hashCode counts a null as 0.
   */
  private Long hostId;

  public IscsiHostPolicy(Long id, Long hostId, boolean securityRequired,
                         ShareVolumeScopeType shareVolumeScopeType, int minNumberOfSessions,
                         int minNumberOfConnections, String owner, int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {
    super(id, securityRequired, shareVolumeScopeType, minNumberOfSessions, minNumberOfConnections, owner, changeId, startTime, endTime, createTime, isCreate, isTerminate);
    this.hostId = hostId;
  }

  public IscsiHostPolicy(Long id, Long hostId, boolean securityRequired,
                         ShareVolumeScopeType shareVolumeScopeType, int minNumberOfSessions,
                         int minNumberOfConnections, String owner) {
    super(id, securityRequired, shareVolumeScopeType, minNumberOfSessions, minNumberOfConnections, owner);
    this.hostId = hostId;
  }

  public Long getHostId() {
    return hostId;
  }

  @Override
  public Key getKey() {
    // Only hostId goes into the key, so changing the policy's conditions or times never changes
    // its key.
    return new IscsiHostPolicyKey(hostId);
  }

  @Override
  public boolean equals(Object o) {
    return super.equals(o) && java.util.Objects.equals(hostId, ((IscsiHostPolicy) o).hostId);
  }

  @Override
  public int hashCode() {
    // Example: with a null host id the result is 31 times the parent hash plus 0.
    return 31 * super.hashCode() + (hostId != null ? hostId.hashCode() : 0);
  }
}
