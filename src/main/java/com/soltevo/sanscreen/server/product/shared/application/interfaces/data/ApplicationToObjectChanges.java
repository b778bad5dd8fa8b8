/*
 * Collects pending application additions and removals for one object identified by its ObjectType
 * and id. Identity rests only on that pair: the hash is computed once in the constructor from
 * getKey, and the two sets play no part in equals or hashCode.
 */
package com.soltevo.sanscreen.server.product.shared.application.interfaces.data;

import com.seldania.sanscreen.types.ObjectType;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ApplicationToObjectChanges implements Serializable {
  private static final long serialVersionUID = 1L;

  private ObjectType objectType;
  private Long objectId;
  /**
   * Capacity 1 with load factor 1.0 starts each set at the smallest table, which grows as ids are
   * added.
   */
  private Set<Long> applicationsToAdd = new HashSet<Long>(1, 1.0f);
  private Set<Long> applicationsToRemove = new HashSet<Long>(1, 1.0f);
  private final int hashCode;

  public ApplicationToObjectChanges(ObjectType objectType, Long objectId) throws NullPointerException {
    if (objectType == null) throw new NullPointerException("objectType is null");
    if (objectId == null) throw new NullPointerException("objectId is null");

    this.objectType = objectType;
    this.objectId = objectId;

    hashCode = getKey(objectType, objectId).hashCode();
  }

  @Override
  public int hashCode() {
    return hashCode;
  }

  @Override
  public boolean equals(final Object other) {
    if (this == other) return true;
    if (!(other instanceof ApplicationToObjectChanges)) return false;
    final ApplicationToObjectChanges that = (ApplicationToObjectChanges) other;
    // Comparing objectId as well separates keys that concatenate alike: type name A with id 12 and
    // type name A1 with id 2 both give A12.
    return hashCode == that.hashCode && objectId.equals(that.objectId)
        && getKey(objectType, objectId).equals(getKey(that.objectType, that.objectId));
  }

  public static String getKey(ObjectType objectType, Long objId) throws NullPointerException {
    return objectType.getName() + objId;
  }

  public void addApplication(Long application) {
    // Adding takes the id out of the removal set, so an id sits on at most one list; null is
    // ignored.
    if (application != null) {
      applicationsToAdd.add(application);
      applicationsToRemove.remove(application);
    }
  }

  public void removeApplication(Long application) {
    if (application != null) {
      applicationsToAdd.remove(application);
      applicationsToRemove.add(application);
    }
  }

  public ObjectType getObjectType() {
    return objectType;
  }

  public Long getObjectId() {
    return objectId;
  }

  /**
   * Read-only view that reflects later add and remove calls.
   */
  public Set<Long> getApplicationsToAdd() {
    return Collections.unmodifiableSet(applicationsToAdd);
  }

  public Set<Long> getApplicationsToRemove() {
    return Collections.unmodifiableSet(applicationsToRemove);
  }
}
