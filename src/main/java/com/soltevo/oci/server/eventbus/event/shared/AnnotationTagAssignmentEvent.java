/*
 * Carries an origin id and time plus a map keyed by object type, then by object id, down to maps
 * of Long keys to String values; it takes no EventCounter number.
 */
package com.soltevo.oci.server.eventbus.event.shared;

import com.soltevo.oci.eventbus.events.EventBase;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Collections;
import java.util.Map;

public class AnnotationTagAssignmentEvent extends EventBase implements AnnotationEvent {

  public final Long originId;
  public final long originTime;
  public final Map<ObjectType, Map<Long, Map<Long, String>>> objectTypeToObjToAnnotationAssignment;

  public AnnotationTagAssignmentEvent(long originId, long originTime,
      Map<ObjectType, Map<Long, Map<Long, String>>> objectTypeToObjToAnnotationAssignment) {
    this.originId = originId;
    this.originTime = originTime;
    // Only the outer level becomes read-only, and only as a view: changes the caller makes to the
    // passed map still appear, and inner maps stay writable.
    this.objectTypeToObjToAnnotationAssignment = Collections.unmodifiableMap(
        objectTypeToObjToAnnotationAssignment);
  }

  public Long getOriginId() {
    return originId;
  }

  public long getOriginTime() {
    return originTime;
  }

  public Map<ObjectType, Map<Long, Map<Long, String>>> getObjectTypeToObjToAnnotationAssignment() {
    return objectTypeToObjToAnnotationAssignment;
  }
}
