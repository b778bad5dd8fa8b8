/*
 * Holds a set of application ids stored by reference as passed; toString prints them in the form
 * ApplicationMonitoringStatusEvent{applicationIds=[...]}.
 */
package com.soltevo.oci.server.eventbus.event.shared;

import java.util.Set;

public class ApplicationMonitoringStatusEvent {

  private static final long serialVersionUID = -1L;

  private Set<Long> applicationIds;

  public ApplicationMonitoringStatusEvent(Set<Long> applicationIds) {
    this.applicationIds = applicationIds;
  }

  /**
   * Returns the caller's own set, so changes made through it alter this event.
   */
  public Set<Long> getApplicationIds() {
    return applicationIds;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("ApplicationMonitoringStatusEvent{");
    sb.append("applicationIds=").append(applicationIds);
    sb.append('}');
    return sb.toString();
  }
}
