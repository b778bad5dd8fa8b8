/*
 * Carries the annotation type before and after a change, plus a sequence number drawn from the
 * shared EventCounter at construction; getId joins the class simple name and that number, such as
 * AnnotationTypeUpdateEvent-5.
 */
package com.soltevo.oci.server.eventbus.event.shared;

import com.soltevo.oci.server.annotation.data.AnnotationType;

public class AnnotationTypeUpdateEvent implements AnnotationEvent {

  private static final long serialVersionUID = -1L;

  private final AnnotationType oldType;
  private final AnnotationType newType;
  private final long eventNumber;

  public AnnotationTypeUpdateEvent(AnnotationType oldType, AnnotationType newType) {
    this.oldType = oldType;
    this.newType = newType;
    this.eventNumber = EventCounter.nextEventNumber();
  }

  public AnnotationType getNewType() {
    return newType;
  }

  public AnnotationType getOldType() {
    return oldType;
  }

  public long getEventNumber() {
    return this.eventNumber;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("AnnotationTypeUpdateEvent{");
    sb.append("oldType=").append(oldType);
    sb.append(", newType=").append(newType);
    sb.append('}');
    return sb.toString();
  }

  public String getId() {
    return AnnotationTypeUpdateEvent.class.getSimpleName() + "-" + eventNumber;
  }
}
