/*
 * Carries one annotation type with a sequence number taken from the shared EventCounter when
 * built; getId builds an identifier from the class simple name and that number.
 */
package com.soltevo.oci.server.eventbus.event.shared;

import com.soltevo.oci.server.annotation.data.AnnotationType;

public class AnnotationTypeDeleteEvent implements AnnotationEvent {

  private static final long serialVersionUID = -1L;

  private final AnnotationType type;
  private final long eventNumber;

  public AnnotationTypeDeleteEvent(AnnotationType type) {
    this.type = type;
    this.eventNumber = EventCounter.nextEventNumber();
  }

  public AnnotationType getType() {
    return type;
  }

  public long getEventNumber() {
    return this.eventNumber;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("AnnotationTypeDeleteEvent{");
    sb.append("type=").append(type);
    sb.append('}');
    return sb.toString();
  }

  public String getId() {
    return AnnotationTypeDeleteEvent.class.getSimpleName() + "-" + eventNumber;
  }
}
