/*
 * IscsiVolumeTypesGlobalPolicy is a global iSCSI policy whose extra condition is a sorted set of
 * volume type names. The set is stored and returned by reference. Its key carries no instance
 * data. sameConditions extends the parent's comparison with set equality on the volume types.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.path;

import com.google.common.base.Preconditions;
import com.seldania.sanscreen.server.dataobject.historyobject.key.IscsiVolumeTypesGlobalPolicyKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.types.ShareVolumeScopeType;

import java.util.SortedSet;

/**
 * This Iscsi policy active based on the volume types associated with the policy.
 *
 */
public class IscsiVolumeTypesGlobalPolicy extends IscsiGlobalPolicy {

  private static final long serialVersionUID = 1L;

  /**
   * Held as the same SortedSet the caller passed in, so later changes made through that reference
   * are seen by this policy.
   */
  private SortedSet<String> volumeTypes;

  public IscsiVolumeTypesGlobalPolicy(Long id, boolean securityRequired,
                                      ShareVolumeScopeType shareVolumeScopeType, int minNumberOfSessions,
                                      int minNumberOfConnections, String owner, boolean enabled,
                                      SortedSet<String> volumeTypes, int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {
    super(id, securityRequired, shareVolumeScopeType, minNumberOfSessions, minNumberOfConnections, owner, enabled, changeId, startTime, endTime, createTime, isCreate, isTerminate);
    this.volumeTypes = volumeTypes;
  }

  public IscsiVolumeTypesGlobalPolicy(Long id, boolean securityRequired,
                                      ShareVolumeScopeType shareVolumeScopeType, int minNumberOfSessions,
                                      int minNumberOfConnections, String owner, boolean enabled,
                                      SortedSet<String> volumeTypes) {
    super(id, securityRequired, shareVolumeScopeType, minNumberOfSessions, minNumberOfConnections, owner, enabled);
    this.volumeTypes = volumeTypes;
  }

  @Override
  public Key getKey() {
    return new IscsiVolumeTypesGlobalPolicyKey();
  }

  public SortedSet<String> getVolumeTypes() {
    return volumeTypes;
  }

  public void setVolumeTypes(SortedSet<String> volumeTypes) {
    this.volumeTypes = volumeTypes;
  }

  @Override
  public boolean sameConditions(IscsiPolicy iscsiPolicy) {
    // Throws IllegalArgumentException for any other policy type, and for null, since instanceof is
    // false for null.
    Preconditions.checkArgument(iscsiPolicy instanceof IscsiVolumeTypesGlobalPolicy);

    IscsiVolumeTypesGlobalPolicy volumeTypesPolicy = (IscsiVolumeTypesGlobalPolicy) iscsiPolicy;
    // Set equality compares elements, not insertion order, so {"x","y"} matches {"y","x"}; this
    // policy's set must be non-null because equals is called on it.
    return super.sameConditions(iscsiPolicy)
           && volumeTypes.equals(volumeTypesPolicy.volumeTypes);
  }
}
