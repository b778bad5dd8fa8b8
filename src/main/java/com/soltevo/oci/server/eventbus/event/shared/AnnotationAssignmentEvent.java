/*
 * Carries one annotation value together with the object references it applies to, plus a sequence
 * number taken from the shared EventCounter at construction; getId joins the class simple name and
 * that number, for example AnnotationAssignmentEvent-12.
 */
package com.soltevo.oci.server.eventbus.event.shared;

import com.soltevo.oci.server.annotation.data.AnnotationValue;
import com.seldania.sanscreen.server.interfaces.data.annotation.ObjectReference;

import java.util.Collection;

public class AnnotationAssignmentEvent implements AnnotationEvent {

  private static final long serialVersionUID = -1L;

  private final Collection<ObjectReference> objectReferences;
  private final AnnotationValue value;
  private final long eventNumber;

  public AnnotationAssignmentEvent(Collection<ObjectReference> objectReferences,
      AnnotationValue value) {
    // The collection is stored as passed, not copied, so later changes the caller makes to it show
    // through getObjectReferences.
    this.objectReferences = objectReferences;
    this.value = value;
    this.eventNumber = EventCounter.nextEventNumber();
  }

  public Collection<ObjectReference> getObjectReferences() {
    return objectReferences;
  }

  public AnnotationValue getAnnotationValue() {
    return value;
  }

  public long getEventNumber() {
    return eventNumber;
  }

  public String getId() {
    return AnnotationAssignmentEvent.class.getSimpleName() + "-" + eventNumber;
  }
}
