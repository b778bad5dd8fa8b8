/*
 * Records an identifier string attached to an internal volume, storing the volume id in the
 * inherited identifier slot and exposing it as getInternalVolumeId. Its key pairs the name with
 * that volume id and passes this class to the base key.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

public class InternalVolumeIdentifier extends IdentifierObject {
  private static final long serialVersionUID = 1;

  private InternalVolumeIdentifier() {
  }

  public InternalVolumeIdentifier(Long id, Long originId, String name, String identifier, Long internalVolumeId, int changeId, long periodStartTime, long periodEndTime, long createTime, boolean updateBit, boolean removeBit) {
    super(id, originId, changeId, periodStartTime, periodEndTime, createTime, updateBit, removeBit, name, identifier, internalVolumeId);
  }

  public InternalVolumeIdentifier(Long id, Long originId, String name, String identifier, Long internalVolumeId) {
    super(id, originId, name, identifier, internalVolumeId);
  }

  @Override
  public Key getKey() {
    // Uses the name and volume id, not the identifier value, so an identifier change on the same
    // volume and name keeps the same key.
    return new IdentifierKey(getName(), getIdentifierId());
  }

  public Long getInternalVolumeId() {
    return getIdentifierId();
  }

  public static class IdentifierKey extends IdentifierObject.IdentifierObjectKey<InternalVolumeIdentifier> {
    private static final long serialVersionUID = 1;

    public IdentifierKey(String name, Long internalVolumeId) {
      super(InternalVolumeIdentifier.class, name, internalVolumeId);
    }

    public String toString() {
      return "InternalVolumeIdentifierKey{" +
              "name='" + getName() + '\'' +
              ", internalVolumeId=" + getIdentifierId() +
              '}';
    }
  }
}
