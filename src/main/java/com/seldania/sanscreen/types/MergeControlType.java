/*
 * Merge control setting with a numeric id; RESTRICT is 0 and PERMIT is 1, the reverse of
 * DefaultZoneBehaviorType's numbering.
 */
package com.seldania.sanscreen.types;

public enum MergeControlType {
  RESTRICT(0),
  PERMIT(1);

  private int typeId;

  private MergeControlType(int typeId) {
    this.typeId = typeId;
  }

  public int getTypeId() {
    return typeId;
  }

  /**
   * Returns null when no constant has the given id.
   */
  public static MergeControlType getById(int typeId) {
    for (MergeControlType mergeControlType : MergeControlType.values()) {
      if (mergeControlType.getTypeId() == typeId) {
        return mergeControlType;
      }
    }
    return null;
  }
}
