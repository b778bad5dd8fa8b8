/*
 * Carries a collection of object references and an annotation type id, with a sequence number
 * drawn from the shared EventCounter at construction; getId returns the class simple name, a dash
 * and that number.
 */
package com.soltevo.oci.server.eventbus.event.shared;

import com.seldania.sanscreen.server.interfaces.data.annotation.ObjectReference;

import java.util.Collection;

public class AnnotationAssignmentRemovalEvent implements AnnotationEvent {

  private static final long serialVersionUID = -1L;

  private final Collection<ObjectReference> objectReferences;
  /**
   * Boxed Long, so the type id may be null; nothing in this class checks it.
   */
  private final Long annotationTypeId;
  private final long eventNumber;

  public AnnotationAssignmentRemovalEvent(Collection<ObjectReference> objectReferences,
      Long annotationTypeId) {
    this.objectReferences = objectReferences;
    this.annotationTypeId = annotationTypeId;
    this.eventNumber = EventCounter.nextEventNumber();
  }

  public Collection<ObjectReference> getObjectReferences() {
    return objectReferences;
  }

  public Long getAnnotationTypeId() {
    return annotationTypeId;
  }

  public long getEventNumber() {
    return this.eventNumber;
  }

  public String getId() {
    return AnnotationAssignmentRemovalEvent.class.getSimpleName() + "-" + this.eventNumber;
  }
}
