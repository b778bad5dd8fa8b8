/*
 * A configuration violation tied to one Generic inventory object by id; equality, hashing and text
 * output extend the superclass versions with that id.
 */
package com.soltevo.sanscreen.server.product.generic.serviceassurance.blockedgeneric.interfaces.data;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.ConfigurationViolation;
import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.inventory.Generic;

public class BlockedGenericViolation extends ConfigurationViolation {
  private static final long serialVersionUID = 1L;

  public static final String TYPE = "BlockedGeneric";

  private Long genericId;
  public Long getGenericId() {
    return genericId;
  }

  public void setGenericId(Long genericId) {
    this.genericId = genericId;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof BlockedGenericViolation)) return false;
    if (!super.equals(o)) return false;

    BlockedGenericViolation that = (BlockedGenericViolation) o;

    // Null-safe id comparison: two null ids are equal, while a null and a non-null id are not.
    return !(genericId != null ? !genericId.equals(that.genericId) : that.genericId != null);

  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Standard 31-multiplier mix of the superclass hash and the id hash, using 0 for a null id,
    // consistent with equals.
    result = 31 * result + (genericId != null ? genericId.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return super.toString() + ", BlockedGenericViolation{" +
        "genericId=" + genericId +
        '}';
  }

  @Override
  public boolean isViolationTarget(Class<? extends DataObject> dataObjectClass, Long dataObjectId) {
    // Only the exact Generic class matches, not a subclass; when it does, a null dataObjectId
    // throws NullPointerException, while a null genericId just yields false.
    return Generic.class == dataObjectClass && dataObjectId.equals(this.genericId);
  }
}
