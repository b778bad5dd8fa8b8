/*
 * Serializable holder of a set of application ids, stored by reference without copying; toString
 * prints them as ApplicationUpdateEvent{applicationIds=[...]}.
 */
package com.soltevo.oci.server.eventbus.event.shared;

import java.io.Serializable;
import java.util.Set;

public class ApplicationUpdateEvent implements Serializable {

  private static final long serialVersionUID = -1L;
  /**
   * Not final, yet no method here reassigns it after the constructor.
   */
  private Set<Long> applicationIds;

  public ApplicationUpdateEvent(Set<Long> applicationIds) {
    this.applicationIds = applicationIds;
  }

  public Set<Long> getApplicationIds() {
    return applicationIds;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("ApplicationUpdateEvent{");
    sb.append("applicationIds=").append(applicationIds);
    sb.append('}');
    return sb.toString();
  }
}
