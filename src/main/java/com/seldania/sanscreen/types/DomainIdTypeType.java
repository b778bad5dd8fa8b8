/*
 * Domain id mode with a numeric id, STATIC 0 and PREFERRED 1, that can be looked up again.
 */
package com.seldania.sanscreen.types;

public enum DomainIdTypeType {
  STATIC(0),
  PREFERRED(1);

  private int typeId;

  private DomainIdTypeType(int typeId) {
    this.typeId = typeId;
  }

  public int getTypeId() {
    return typeId;
  }

  /**
   * Returns null for any id that matches no constant, so callers must handle null.
   */
  public static DomainIdTypeType getById(int typeId) {
    for (DomainIdTypeType domainIdType : DomainIdTypeType.values()) {
      if (typeId == domainIdType.getTypeId()) {
        return domainIdType;
      }
    }
    return null;
  }
}
