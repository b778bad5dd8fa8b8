package com.seldania.sanscreen.server.tables.idgenerator;

import com.google.common.base.Preconditions;
import com.seldania.sanscreen.server.dataobject.historyobject.key.GuidKey;
import com.seldania.sanscreen.types.ObjectType;

import java.io.Serializable;

/**
 * Represents a mapping of a GUID key of a given object type to a local object ID.
 */
public final class GuidKeyMapping implements Serializable {
  /**
   * The GUID key must itself be serializable for instances of this class to serialize.
   */
  private static final long serialVersionUID = 1L;

  private final GuidKey guidKey;
  private final ObjectType objectType;
  private final long objectId;

  /**
   * Constructor
   *
   * @param guidKey GUID Key
   * @param objectType Object Type
   * @param objectId Object ID, must not be -1
   */
  public GuidKeyMapping(GuidKey guidKey, ObjectType objectType, long objectId) {
    this.guidKey = Preconditions.checkNotNull(guidKey);
    this.objectType = Preconditions.checkNotNull(objectType);
    // -1 is rejected as an object ID; every other long, including 0 and negatives, is accepted.
    Preconditions.checkArgument(objectId != -1L);
    this.objectId = objectId;
  }

  public GuidKey getGuidKey() {
    return guidKey;
  }

  public ObjectType getObjectType() {
    return objectType;
  }

  public long getObjectId() {
    return objectId;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (!(other instanceof GuidKeyMapping)) {
      return false;
    }
    GuidKeyMapping key = (GuidKeyMapping) other;
    // objectType is compared by reference, while guidKey uses equals.
    return objectType == key.objectType
        && objectId == key.objectId
        && guidKey.equals(key.guidKey);
  }

  @Override
  public int hashCode() {
    // Combines the same three fields that equals compares, so equal mappings always hash alike.
    int h = guidKey.hashCode();
    h = 31 * h + objectType.hashCode();
    h = 31 * h + Long.hashCode(objectId);
    return h;
  }

  @Override
  public String toString() {
    return "Key:" + guidKey + ", Type:" + objectType + ", ID:" + objectId;
  }
}
