/*
 * Serializable holder of a set of application ids, kept by reference as passed, with no event
 * number or getId.
 */
package com.soltevo.oci.server.eventbus.event.shared;

import java.io.Serializable;
import java.util.Set;

public class ApplicationDeleteEvent implements Serializable {

  private static final long serialVersionUID = -1L;

  private Set<Long> applicationIds;

  public ApplicationDeleteEvent(Set<Long> applicationIds) {
    this.applicationIds = applicationIds;
  }

  public Set<Long> getApplicationIds() {
    return applicationIds;
  }
}
