/*
 * Calls the parameter service over HTTP. Each method builds a one-shot RmiHttpClient from the base
 * URL and tenant held by RmiHttpFacade, targets a path under EJB_URL_PREFIX, and runs it so that
 * failures come back as ServerInterfaceException. The typed getters and setters all go through
 * getString or setString, converting values to and from strings. Every request reads the
 * jwtAuthData field, so set it with setUserJWT before any call that needs a user token. Until then
 * the field holds null, and null is what gets passed.
 */
package com.seldania.sanscreen.server.sessions;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;

import java.util.HashMap;
import java.util.Map;

public class ParamSessionEjbHttpClient extends RmiHttpFacade {

  /**
   * Each endpoint appends its method name to this prefix, for example
   * "/compose/rest/ejb/ParamSession/getString".
   */
  private static final String EJB_URL_PREFIX = "/compose/rest/ejb/ParamSession";

  private String jwtAuthData = null;

  public ParamSessionEjbHttpClient(String serverRemoteUrl, String tenantId) {
    super(serverRemoteUrl, tenantId);
  }

  /**
   * Returns this, so a call can follow directly: new ParamSessionEjbHttpClient(url,
   * tenant).setUserJWT(token).getString("x").
   */
  public ParamSessionEjbHttpClient setUserJWT(String jwtAuthData) {
    this.jwtAuthData = jwtAuthData;
    return this;
  }

  public String getString(String param, String defaultValue) throws ServerInterfaceException {
    GetStringRequestWrapper reqObj = new GetStringRequestWrapper(param, defaultValue);
    // The default value is sent in the request body with the name and is not applied here. Any
    // fallback to it happens on the server side.
    return RmiHttpClient.builder().serverBaseURL(this.getServerBaseURL()).tenantId(this.getTenantId())
        .path(EJB_URL_PREFIX + "/getString").requestObject(reqObj).responseClass(String.class).withUserJWT(jwtAuthData)
        .build().execute(ServerInterfaceException.class);
  }

  public String getString(String param) throws ServerInterfaceException {
    return getString(param, null);
  }

  public String get(String param) throws ServerInterfaceException {
    return getString(param, null);
  }

  public String get(String param, String defaultValue) throws ServerInterfaceException {
    return getString(param, defaultValue);
  }

  public Integer getInt(String param) throws ServerInterfaceException {
    // A null reply becomes a ServerInterfaceException. A non-numeric reply such as "abc" makes
    // Integer.parseInt throw an unchecked NumberFormatException, which is not wrapped; "42" gives
    // 42.
    String res = getString(param, null);
    if (res == null) {
      throw new ServerInterfaceException("Could not retrieve param: " + param);
    }
    return Integer.parseInt(res);
  }

  public Boolean getBoolean(String param) throws ServerInterfaceException {
    String res = getString(param, null);
    if (res == null) {
      throw new ServerInterfaceException("Could not retrieve param: " + param);
    }
    // Boolean.valueOf gives true only for "true" in any letter case. Any other non-null reply,
    // such as "yes" or "1", gives false.
    return Boolean.valueOf(res);
  }

  public void setString(String key, String value) throws ServerInterfaceException {
    SetStringRequestWrapper reqObj = new SetStringRequestWrapper(key, value);
    // No response class is set because the reply is not used.
    RmiHttpClient.builder().serverBaseURL(this.getServerBaseURL()).tenantId(this.getTenantId())
        .path(EJB_URL_PREFIX + "/setString").requestObject(reqObj).withUserJWT(jwtAuthData).build()
        .execute(ServerInterfaceException.class);
  }

  public void set(String param, String value) throws ServerInterfaceException {
    setString(param, value);
  }

  /**
   * Numbers and booleans are stored as their String.valueOf text, so 5 is sent as "5" and true as
   * "true".
   */
  public void set(String param, int value) throws ServerInterfaceException {
    setString(param, String.valueOf(value));
  }

  public void set(String param, long value) throws ServerInterfaceException {
    setString(param, String.valueOf(value));
  }

  public void set(String param, boolean value) throws ServerInterfaceException {
    setString(param, String.valueOf(value));
  }

  public java.util.Map<String, String> getKeyToValue() throws ServerInterfaceException {
    // An anonymous TypeReference keeps the generic Map<String, String> type for deserialising the
    // reply, which a plain Class literal cannot express.
    return RmiHttpClient.builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
        .path(EJB_URL_PREFIX + "/getKeyToValue")
        .responseType(new TypeReference<Map<String, String>>() {
        }).withUserJWT(jwtAuthData).build()
        .execute(ServerInterfaceException.class);
  }

  public String getInfo(String param) throws ServerInterfaceException {
    // Unlike getString, the name is passed through params rather than as a request object. The
    // double-brace initialiser creates an anonymous HashMap subclass.
    HashMap<String, String> params = new HashMap<String, String>() {
      {
        put("param", param);
      }
    };
    return RmiHttpClient.builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
        .path(EJB_URL_PREFIX + "/getInfo").params(params).responseClass(String.class)
        .withUserJWT(jwtAuthData).build().execute(ServerInterfaceException.class);
  }
}
