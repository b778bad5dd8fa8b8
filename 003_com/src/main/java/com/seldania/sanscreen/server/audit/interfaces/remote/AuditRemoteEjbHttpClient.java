package com.seldania.sanscreen.server.audit.interfaces.remote;

import com.soltevo.oci.platform.common.audit.AuditType;
import com.soltevo.oci.platform.common.audit.interfaces.data.AuditComponent;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;

import java.util.HashMap;

/**
 * The type Audit remote ejb http client.
 */
public class AuditRemoteEjbHttpClient extends RmiHttpFacade  {
  /**
   * Each operation posts to this prefix plus its name. The varargs log overload uses "/log2" so
   * the two log methods map to distinct paths.
   */
  private static final String EJB_URL_PREFIX = "/compose/rest/ejb/AuditRemote";

  /**
   * Null until setUserJWT is called. It is then sent with every later request from this instance.
   */
  private String jwtAuthData = null;

  /**
   * Instantiates a new Audit remote ejb http client.
   *
   * @param serverRemoteUrl the server remote url
   * @param tenantId the tenant id
   */
  public AuditRemoteEjbHttpClient( String serverRemoteUrl, String tenantId ) {
    super( serverRemoteUrl, tenantId );
  }

  /**
   * Method to provide JWT authorization data for operation
   */
  public AuditRemoteEjbHttpClient setUserJWT( String data ) {
    // Returns this so it can be chained right after construction.
    this.jwtAuthData = data;
    return this;
  }

  /**
   * Log.
   *
   * @param auditComponent the audit component
   * @param auditType the audit type
   * @param message the message
   */
  public void log( AuditComponent auditComponent, String auditType, String message ) throws AuditException {
    LogRequestWrapper reqObj = new LogRequestWrapper( auditComponent, auditType, message );
    // A failure reported by the server is rethrown as AuditException.
    RmiHttpClient.builder().serverBaseURL( getServerBaseURL() ).tenantId( getTenantId() )
      .path( EJB_URL_PREFIX + "/log" ).requestObject( reqObj )
      .withUserJWT( jwtAuthData )
      .build().execute( AuditException.class );
  }

  /**
   * Log 2.
   *
   * @param auditType the audit type
   * @param args the args
   */
  public void log( AuditType auditType, Object... args ) throws AuditException {
    // The path differs from the other log overload, which shares the method name.
    Log2RequestWrapper reqObj = new Log2RequestWrapper( auditType, args );
    RmiHttpClient.builder().serverBaseURL( getServerBaseURL() ).tenantId( getTenantId() )
      .path( EJB_URL_PREFIX + "/log2" ).requestObject( reqObj )
      .withUserJWT( jwtAuthData )
      .build().execute( AuditException.class );
  }

  /**
   * Gets log limit.
   *
   * @return the log limit
   */
  public int getLogLimit() throws AuditException {
    // The response is requested as int and unboxed by this cast.
    return (Integer) RmiHttpClient.builder().serverBaseURL( getServerBaseURL() ).tenantId( getTenantId() )
      .path( EJB_URL_PREFIX + "/getLogLimit" ).responseClass( int.class )
      .withUserJWT( jwtAuthData )
      .build().execute( AuditException.class );
  }

  /**
   * Sets log limit.
   *
   * @param limit the limit
   */
  public void setLogLimit( int limit ) throws AuditException {
    // The limit goes as a string parameter rather than a request body. The double-brace form
    // creates an anonymous HashMap subclass.
    HashMap<String, String> params = new HashMap<String, String>() {{
      put( "limit", String.valueOf( limit ) );
    }};
    RmiHttpClient.builder().serverBaseURL( getServerBaseURL() ).tenantId( getTenantId() )
      .path( EJB_URL_PREFIX + "/setLogLimit" ).params( params )
      .withUserJWT( jwtAuthData )
      .build().execute( AuditException.class );
  }

  /**
   * Log property audit.
   *
   * @param auditType the audit type
   * @param objectType the object type
   * @param objectId the object id
   * @param auditObjectName the audit object name
   * @param property the property
   * @param oldValue the old value
   * @param newValue the new value
   */
  public void logPropertyAudit( AuditType auditType, String objectType, String objectId, String auditObjectName,
                                String property, String oldValue, String newValue ) throws AuditException {
    LogPropertyAuditRequestWrapper reqObj = new LogPropertyAuditRequestWrapper(
      auditType, objectType, objectId, auditObjectName, property, oldValue, newValue );
    RmiHttpClient.builder().serverBaseURL( getServerBaseURL() ).tenantId( getTenantId() )
      .path( EJB_URL_PREFIX + "/logPropertyAudit" ).requestObject( reqObj )
      .withUserJWT( jwtAuthData )
      .build().execute( AuditException.class );
  }

  /**
   * Log server audit.
   *
   * @param auditType the audit type
   * @param userName the user name
   * @param suffix the suffix
   * @param args the args
   */
  public void logServerAudit( AuditType auditType, String userName, String suffix, Object... args ) throws AuditException {
    // The suffix and arguments are sent unchanged for the server to format.
    LogServerAuditRequestWrapper reqObj = new LogServerAuditRequestWrapper( auditType, userName, suffix, args );
    RmiHttpClient.builder().serverBaseURL( getServerBaseURL() ).tenantId( getTenantId() )
      .path( EJB_URL_PREFIX + "/logServerAudit" ).requestObject( reqObj )
      .withUserJWT( jwtAuthData )
      .build().execute( AuditException.class );
  }

}
