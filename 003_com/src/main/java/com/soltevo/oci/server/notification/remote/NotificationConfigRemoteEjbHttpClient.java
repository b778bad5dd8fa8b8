/*
 * Calls the notification configuration operations of a remote server over HTTP, one request per
 * method. Each method builds a new RmiHttpClient from the base URL and tenant held by
 * RmiHttpFacade, the shared path prefix plus the operation name, and the JWT stored on this
 * instance. It then executes the request with ServerInterfaceException as the error type. Getters
 * declare a response type, setters send a request object, and the clear calls send neither. Call
 * setUserJWT before the first request if a token is needed, because every later call reuses
 * whatever value the field holds.
 */
package com.soltevo.oci.server.notification.remote;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.oci.platform.common.http.HttpProxyConfiguration;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.soltevo.oci.server.notification.data.EmailConfiguration;
import com.soltevo.oci.server.notification.data.SnmpConfiguration;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;

import java.util.List;

public class NotificationConfigRemoteEjbHttpClient extends RmiHttpFacade
{
  /**
   * Every path is this prefix, a slash and the operation name, e.g.
   * "/compose/rest/ejb/NotificationConfigRemote/clearSnmpConfiguration".
   */
  private static final String EJB_URL_PREFIX = "/compose/rest/ejb/NotificationConfigRemote";

  /**
   * Read by every request on this instance. It stays null until setUserJWT is called, and a new
   * value affects only requests built afterwards.
   */
  private String jwtAuthData = null;

  public NotificationConfigRemoteEjbHttpClient(String serverRemoteUrl, String tenantId)
  {
    super(serverRemoteUrl, tenantId);
  }

  /**
   * Returns this so the call can be chained onto the constructor.
   */
  public NotificationConfigRemoteEjbHttpClient setUserJWT(String jwtAuthData)
  {
    this.jwtAuthData = jwtAuthData;
    return this;
  }

  public EmailConfiguration getEmailConfiguration() throws ServerInterfaceException
  {
    // The anonymous TypeReference subclass gives the builder the target type for the response. The
    // cast is needed because execute's result is not typed as EmailConfiguration.
    return (EmailConfiguration) RmiHttpClient.builder()
        .serverBaseURL(getServerBaseURL())
        .tenantId(getTenantId())
        .path(EJB_URL_PREFIX + "/getEmailConfiguration")
        .responseType(new TypeReference<EmailConfiguration>()
        {
        })
        .withUserJWT(jwtAuthData)
        .build()
        .execute(ServerInterfaceException.class);

  }

  /**
   * Sends the configuration as the request object and declares no response type, so the caller
   * gets nothing back.
   */
  public void updateEmailConfiguration(EmailConfiguration emailConfiguration) throws ServerInterfaceException
  {
    RmiHttpClient.builder()
        .serverBaseURL(getServerBaseURL())
        .tenantId(getTenantId())
        .path(EJB_URL_PREFIX + "/updateEmailConfiguration")
        .requestObject(emailConfiguration)
        .withUserJWT(jwtAuthData)
        .build()
        .execute(ServerInterfaceException.class);

  }

  /**
   * The request carries only the base URL, tenant, path and token set here.
   */
  public void clearEmailConfiguration() throws ServerInterfaceException
  {
    RmiHttpClient.builder()
        .serverBaseURL(getServerBaseURL())
        .tenantId(getTenantId())
        .path(EJB_URL_PREFIX + "/clearEmailConfiguration")
        .withUserJWT(jwtAuthData)
        .build()
        .execute(ServerInterfaceException.class);
  }

  public List<SnmpConfiguration> getSnmpConfigurations() throws ServerInterfaceException
  {
    // A TypeReference is used because a class literal cannot name List<SnmpConfiguration>; the
    // cast to the generic list is unchecked.
    return (List<SnmpConfiguration>) RmiHttpClient.builder()
        .serverBaseURL(getServerBaseURL())
        .tenantId(getTenantId())
        .path(EJB_URL_PREFIX + "/getSnmpConfigurations")
        .responseType(new TypeReference<List<SnmpConfiguration>>()
        {
        })
        .withUserJWT(jwtAuthData)
        .build()
        .execute(ServerInterfaceException.class);
  }

  /**
   * The whole list goes as one request object rather than one call per entry.
   */
  public void updateSnmpConfiguration(List<SnmpConfiguration> snmpConfigurations) throws ServerInterfaceException
  {
    RmiHttpClient.builder()
        .serverBaseURL(getServerBaseURL())
        .tenantId(getTenantId())
        .path(EJB_URL_PREFIX + "/updateSnmpConfiguration")
        .requestObject(snmpConfigurations)
        .withUserJWT(jwtAuthData)
        .build()
        .execute(ServerInterfaceException.class);
  }

  public void clearSnmpConfiguration() throws ServerInterfaceException
  {
    RmiHttpClient.builder()
        .serverBaseURL(getServerBaseURL())
        .tenantId(getTenantId())
        .path(EJB_URL_PREFIX + "/clearSnmpConfiguration")
        .withUserJWT(jwtAuthData)
        .build()
        .execute(ServerInterfaceException.class);
  }

  /**
   * Uses responseClass instead of a TypeReference, which is enough here because
   * HttpProxyConfiguration is not a generic type.
   */
  public HttpProxyConfiguration getHttpProxyConfiguration() throws ServerInterfaceException
  {
    return (HttpProxyConfiguration) RmiHttpClient.builder()
        .serverBaseURL(getServerBaseURL())
        .tenantId(getTenantId())
        .path(EJB_URL_PREFIX + "/getHttpProxyConfiguration")
        .responseClass(HttpProxyConfiguration.class)
        .withUserJWT(jwtAuthData)
        .build()
        .execute(ServerInterfaceException.class);
  }

  public void setHttpProxyConfiguration(HttpProxyConfiguration proxyConfiguration) throws ServerInterfaceException
  {
    RmiHttpClient.builder()
        .serverBaseURL(getServerBaseURL())
        .tenantId(getTenantId())
        .path(EJB_URL_PREFIX + "/setHttpProxyConfiguration")
        .requestObject(proxyConfiguration)
        .withUserJWT(jwtAuthData)
        .build()
        .execute(ServerInterfaceException.class);
  }

}
