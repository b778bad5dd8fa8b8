/*
 * Switch role with a numeric id, PRINCIPAL 566 and SUBORDINATE 567, that getById maps back to a
 * constant.
 */
package com.seldania.sanscreen.types;

public enum SwitchRoleType {
  PRINCIPAL(566),
  SUBORDINATE(567);

  private int typeId;

  private SwitchRoleType(int typeId) {
    this.typeId = typeId;
  }

  public int getTypeId() {
    return typeId;
  }

  /**
   * Returns null for any id other than 566 or 567.
   */
  public static SwitchRoleType getById(int typeId) {
    for (SwitchRoleType switchRoleType : SwitchRoleType.values()) {
      if (typeId == switchRoleType.getTypeId()) {
        return switchRoleType;
      }
    }
    return null;
  }
}
