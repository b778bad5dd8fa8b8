package com.soltevo.oci.server.eventbus.event.shared;

import java.io.Serializable;

/**
 * Extends Serializable, so every field of an implementing event must be serializable too.
 */
public interface AnnotationEvent extends Serializable {
  // marker interface for annotation events.
}
