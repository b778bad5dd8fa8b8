/*
 * Receives a service's error and fatal reports, each with a message and cause.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt;

public interface ServiceStatusListener {
  public void error(String service, String message, Throwable cause);
  public void fatal(String service, String message, Throwable cause);
}
