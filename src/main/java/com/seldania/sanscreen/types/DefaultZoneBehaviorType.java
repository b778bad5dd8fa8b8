/*
 * Default zone behavior with a fixed numeric id, PERMIT 0 and RESTRICT 1, that getById maps back
 * to a constant.
 */
package com.seldania.sanscreen.types;

public enum DefaultZoneBehaviorType {
  PERMIT(0),
  RESTRICT(1);

  private int typeId;

  private DefaultZoneBehaviorType(int typeId) {
    this.typeId = typeId;
  }

  public int getTypeId() {
    return typeId;
  }

  /**
   * Linear search over values(); an id other than 0 or 1 returns null instead of throwing.
   */
  public static DefaultZoneBehaviorType getById(int typeId) {
    for (DefaultZoneBehaviorType defaultZoneBehaviorType : DefaultZoneBehaviorType.values()) {
      if (typeId == defaultZoneBehaviorType.getTypeId()) {
        return defaultZoneBehaviorType;
      }
    }
    return null;
  }
}
