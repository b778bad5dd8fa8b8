/*
 * Add/remove bookkeeping for one object keyed by its DataObject class and object id; the cached
 * hash and the equals check both derive from that pair, never from the two sets.
 */
package com.soltevo.sanscreen.server.product.shared.application.interfaces.data;

import com.seldania.sanscreen.server.interfaces.data.DataObject;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * This structure holds the CHANGES that should happen to application relationships for an object.
 * It should be ensured, that an application ID can only be on one action list!
 */
public class ApplicationToObjectRelationship implements Serializable {
  private static final long serialVersionUID = 1L;

  private Class<? extends DataObject> dataObjectClass;
  private Long objectId;
  private Set<Long> applicationsToAdd = new HashSet<Long>(1, 1.0f);
  private Set<Long> applicationsToRemove = new HashSet<Long>(1, 1.0f);
  private final int hashCode;

  /**
   * Leaves class and id null and the hash at 0; equals compares those fields null-safely, so such
   * instances still compare without error.
   */
  private ApplicationToObjectRelationship() {
    hashCode = 0;
  }

  public ApplicationToObjectRelationship(Class<? extends DataObject> dataObjectClass, Long objectId) throws NullPointerException {
    if (dataObjectClass == null) throw new NullPointerException("dataObjectClass is null");
    if (objectId == null) throw new NullPointerException("objectId is null");

    this.dataObjectClass = dataObjectClass;
    this.objectId = objectId;

    // Cached once; nothing in this class reassigns the class or id afterwards, so the hash stays
    // valid.
    hashCode = getKey(dataObjectClass, objectId).hashCode();
  }

  @Override
  public int hashCode() {
    return hashCode;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof ApplicationToObjectRelationship)) return false;
    ApplicationToObjectRelationship that = (ApplicationToObjectRelationship) other;
    // Unlike getKey's string, this compares class and id directly, so distinct pairs whose texts
    // concatenate alike are not equal.
    return (dataObjectClass == null ? that.dataObjectClass == null : dataObjectClass.equals(that.dataObjectClass))
        && (objectId == null ? that.objectId == null : objectId.equals(that.objectId));
  }

  /**
   * Builds the class's toString text followed by the id: a class named com.x.Host with id 7 gives
   * "class com.x.Host7". Both arguments are checked first so the message names whichever is
   * missing.
   */
  public static String getKey(Class<? extends DataObject> dataObjectClass, Long objId) throws NullPointerException {
    if (dataObjectClass == null) throw new NullPointerException("dataObjectClass is null");
    if (objId == null) throw new NullPointerException("objId is null");

    return new StringBuilder(100).
                                      append(dataObjectClass).
                                      append(objId).
                                      toString();
  }

  public void addApplication(Long application) {
    if (application != null) {
      applicationsToAdd.add(application);
      applicationsToRemove.remove(application);
    }
  }

  /**
   * Mirror of addApplication: the id leaves the add set and joins the remove set; null is ignored.
   */
  public void removeApplication(Long application) {
    if (application != null) {
      applicationsToAdd.remove(application);
      applicationsToRemove.add(application);
    }
  }

  public Class<? extends DataObject> getDataObjectClass() {
    return dataObjectClass;
  }

  public Long getObjectId() {
    return objectId;
  }

  /**
   * Read-only view of the live set, not a snapshot.
   */
  public Set<Long> getApplicationsToAdd() {
    return Collections.unmodifiableSet(applicationsToAdd);
  }

  public Set<Long> getApplicationsToRemove() {
    return Collections.unmodifiableSet(applicationsToRemove);
  }
}
