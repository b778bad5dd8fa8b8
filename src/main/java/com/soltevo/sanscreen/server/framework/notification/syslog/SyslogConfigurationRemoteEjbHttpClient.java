/*
 * Client for a remote syslog configuration service over HTTP: each call builds a one-shot
 * RmiHttpClient with the facade's server URL and tenant, a path under the shared prefix and the
 * stored JWT, then executes it. The setter sends facility, host and enabled flag together as
 * request parameters, and three getters read each value back separately.
 */
package com.soltevo.sanscreen.server.framework.notification.syslog;

import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;

import java.util.HashMap;

public class SyslogConfigurationRemoteEjbHttpClient extends RmiHttpFacade {

  private static final String EJB_URL_PREFIX = "/compose/rest/ejb/SyslogConfigurationRemote";
  
  /**
   * Stays null until setUserJWT is called; each request passes whatever value it holds at call
   * time.
   */
  private String jwtAuthData = null;

  public SyslogConfigurationRemoteEjbHttpClient(String serverRemoteUrl, String tenantId) {
    super(serverRemoteUrl, tenantId);
  }

  /**
   * Returns this so the token can be set inline right after construction.
   */
  public SyslogConfigurationRemoteEjbHttpClient setUserJWT(String jwtAuthData) {
    this.jwtAuthData = jwtAuthData;
    return this;
  }

  public void setConfiguration(final String facility, final String syslogHost, final boolean syslogEnabled) {
    HashMap<String, String> params = new HashMap<String, String>() {{
      put("facility", facility);
      put("syslogHost", syslogHost);
      // The flag travels as the text "true" or "false".
      put("syslogEnabled", String.valueOf(syslogEnabled));
    }};

    RmiHttpClient.builder()
        .serverBaseURL(getServerBaseURL())
        .tenantId(getTenantId())
        .path(EJB_URL_PREFIX + "/setConfiguration")
        .params(params)
        .withUserJWT(jwtAuthData)
        .build()
        .execute();
  }

  public String getFacility() {
    return (String) RmiHttpClient.builder()
        .serverBaseURL(getServerBaseURL())
        .tenantId(getTenantId())
        .path(EJB_URL_PREFIX + "/getFacility")
        .responseClass(String.class)
        .withUserJWT(jwtAuthData)
        .build()
        .execute();
  }

  public String getSyslogHost() {
    return (String) RmiHttpClient.builder()
        .serverBaseURL(getServerBaseURL())
        .tenantId(getTenantId())
        .path(EJB_URL_PREFIX + "/getSyslogHost")
        .responseClass(String.class)
        .withUserJWT(jwtAuthData)
        .build()
        .execute();
  }

  public boolean isSyslogEnabled() {
    // The result is cast to Boolean and unboxed, so a null response would throw
    // NullPointerException.
    return (Boolean) RmiHttpClient.builder()
        .serverBaseURL(getServerBaseURL())
        .tenantId(getTenantId())
        .path(EJB_URL_PREFIX + "/isSyslogEnabled")
        .responseClass(boolean.class)
        .withUserJWT(jwtAuthData)
        .build()
        .execute();
  }

}
