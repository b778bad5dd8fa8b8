/*
 * Shared constants for remote calls: a service base URL and read timeouts given in seconds.
 */
package com.soltevo.sanscreen.server.common.sbUtils;

public class Utils {

  public static final String MULTIMONO_SB_URL = "https://ci-service-multimono.oci.svc.cluster.local:8443";

  // Timeout after 300 seconds
  public static final int MODE_B_TIMEOUT_SECONDS = 5 * 60;

  /**
   * Ten minutes, 600 seconds.
   */
  public static final int MODE_B_IDENTIFICATION_TIMEOUT_SECONDS = 10 * 60;

}
