/*
 * Carries one annotation type and a sequence number drawn from the shared EventCounter at
 * construction; getId joins the class simple name and that number, for example
 * AnnotationTypeAddEvent-3.
 */
package com.soltevo.oci.server.eventbus.event.shared;

import com.soltevo.oci.server.annotation.data.AnnotationType;

public class AnnotationTypeAddEvent implements AnnotationEvent {

  private static final long serialVersionUID = -1L;

  private final AnnotationType type;
  private final long eventNumber;

  public AnnotationTypeAddEvent(AnnotationType type) {
    this.type = type;
    this.eventNumber = EventCounter.nextEventNumber();
  }

  public AnnotationType getType() {
    return type;
  }

  public long getEventNumber() {
    return this.eventNumber;
  }

  public String getId() {
    return AnnotationTypeAddEvent.class.getSimpleName() + "-" + this.eventNumber;
  }
}
