/*
 * Serializable holder of a set of application ids, stored as passed without copying and without a
 * sequence number.
 */
package com.soltevo.oci.server.eventbus.event.shared;

import java.io.Serializable;
import java.util.Set;

public class ApplicationAddEvent implements Serializable {

  private static final long serialVersionUID = -1L;

  private Set<Long> applicationIds;

  public ApplicationAddEvent(Set<Long> applicationIds) {
    this.applicationIds = applicationIds;
  }

  public Set<Long> getApplicationIds() {
    return applicationIds;
  }

}
