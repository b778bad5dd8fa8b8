/*
 * Sends remote-logger requests over HTTP. Each call wraps its arguments in a small request object
 * and hands it to an RmiHttpClient aimed at a sub-path of the session prefix. The server URL and
 * tenant come from the RmiHttpFacade base. The user JWT is instance state set by setUserJWT and
 * read by every call, so it must be set before the calls it should authenticate. Structured events
 * go to the log path, pre-encoded event bytes to v2/log, and whole files to logFile.
 */
package com.seldania.sanscreen.remotelogger.server.sessions;

import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;

import java.util.List;

import org.apache.logging.log4j.core.LogEvent;

/**
 * The Services EJB RemoteLoggerSessionEjbHttpClient Client
 */
public class RemoteLoggerSessionEjbHttpClient extends RmiHttpFacade {
  // ----------------------------------------------------------------------------------------
  // Private constants and statics
  //

  private static String EJB_URL_PREFIX = "/compose/rest/ejb" + "/RemoteLoggerSession";

  // ----------------------------------------------------------------------------------------
  // Request wrapper classes
  //
  public static class LogRequestWrapper {

    private String hostAddress;
    private String reporter;
    private List<LogEvent> events;


    /**
     * Leaves every field null; only the three-argument constructor fills them, since the class has
     * no setters.
     */
    public LogRequestWrapper() {
    }

    /**
     * Keeps the caller's list reference without copying, so the wrapper and the caller share one
     * list.
     */
    public LogRequestWrapper(String hostAddress, String reporter, List<LogEvent> events) {
      this.hostAddress = hostAddress;
      this.reporter = reporter;
      this.events = events;
    }

    public String getHostAddress() {
      return this.hostAddress;
    }

    public String getReporter() {
      return this.reporter;
    }

    public List<LogEvent> getEvents() {
      return this.events;
    }


  }

  /**
   * Same shape as LogRequestWrapper, but it carries the events as a byte array for the v2/log
   * path; the array is held by reference, not copied.
   */
  public static class LogRequestWrapper2 {

    private String hostAddress;
    private String reporter;
    private byte [] events;


    public LogRequestWrapper2() {
    }

    public LogRequestWrapper2(String hostAddress, String reporter, byte [] events) {
      this.hostAddress = hostAddress;
      this.reporter = reporter;
      this.events = events;
    }

    public String getHostAddress() {
      return this.hostAddress;
    }

    public String getReporter() {
      return this.reporter;
    }

    public byte[] getEvents() {
      return this.events;
    }


  }

  /**
   * Pairs a file name with the file's full contents for the logFile path; both start null when the
   * no-argument constructor is used.
   */
  public static class LogFileRequestWrapper {

    private String fileName;
    private byte [] fileContent;

    public LogFileRequestWrapper () {
    }
    public LogFileRequestWrapper(String fileName, byte[] fileContent) {
      this.fileName = fileName;
      this.fileContent = fileContent;
    }

    public String getFileName() {
      return this.fileName;
    }

    public byte [] getFileContent() {
      return this.fileContent;
    }
  }
  // ----------------------------------------------------------------------------------------
  // Private data
  //

  private String jwtAuthData = null;

  // ----------------------------------------------------------------------------------------
  // Constructor
  //
  @Deprecated
  public RemoteLoggerSessionEjbHttpClient(String serverRemoteUrl) {
    // Delegates with a null tenant id, so the base receives no tenant qualifier.
    this(serverRemoteUrl, null);
  }

  /**
   * @param serverRemoteUrl The server URL of the HTTP tunnel servlet.
   * @param tenantId A tenant qualifier (optional).
   */
  public RemoteLoggerSessionEjbHttpClient(String serverRemoteUrl, String tenantId) {
    // Hands the URL and tenant to RmiHttpFacade; each request below reads them back through
    // getServerBaseURL and getTenantId.
    super(serverRemoteUrl, tenantId);
  }

  // ----------------------------------------------------------------------------------------
  // Public API
  //

  /**
   * Set user JWT authentication data to be used for the subsequent client calls.
   *
   * @param jwtAuthData User JWT.
   * @return This object.
   */
  public RemoteLoggerSessionEjbHttpClient setUserJWT(String jwtAuthData) {
    // Read by every later call; passing null clears it. Returning this allows chaining, for
    // example new RemoteLoggerSessionEjbHttpClient(url, tenant).setUserJWT(token).log(host,
    // reporter, bytes).
    this.jwtAuthData  = jwtAuthData;
    return this;
  }

  public void log( String hostAddress, String reporter, List<LogEvent> events ) {
    LogRequestWrapper requestWrapper = new LogRequestWrapper(hostAddress, reporter, events);

    // Builds a fresh client for each call; the path becomes
    // /compose/rest/ejb/RemoteLoggerSession/log. execute() is given no exception type here, and
    // this method declares no checked exception.
    RmiHttpClient.builder().serverBaseURL(getServerBaseURL())
                           .tenantId( getTenantId() )
                           .path( EJB_URL_PREFIX + "/" + "log" )
                           .requestObject(requestWrapper)
                           .withUserJWT( jwtAuthData)
                           .build()
                           .execute(  );
  }
  public void log( String hostAddress, String reporter, byte [] events) throws RemoteLoggerException {
    LogRequestWrapper2 requestWrapper = new LogRequestWrapper2(hostAddress, reporter, events);

    // Targets /compose/rest/ejb/RemoteLoggerSession/v2/log. The exception class given to execute
    // is the same RemoteLoggerException this method declares.
    RmiHttpClient.builder().serverBaseURL(getServerBaseURL())
                           .tenantId( getTenantId() )
                           .path( EJB_URL_PREFIX + "/" + "v2/log" )
                           .requestObject(requestWrapper)
                           .withUserJWT( jwtAuthData)
                           .build()
                           .execute( RemoteLoggerException.class );
  }

  public void logFile( String fileName, byte[] fileContent) throws RemoteLoggerException {
    LogFileRequestWrapper requestWrapper = new LogFileRequestWrapper(fileName, fileContent);

    // Targets /compose/rest/ejb/RemoteLoggerSession/logFile with the same URL, tenant, JWT and
    // exception type as the v2 log call.
    RmiHttpClient.builder().serverBaseURL(getServerBaseURL())
                           .tenantId( getTenantId() )
                           .path( EJB_URL_PREFIX + "/" + "logFile" )
                           .requestObject(requestWrapper)
                           .withUserJWT( jwtAuthData)
                           .build()
                           .execute(RemoteLoggerException.class);
  }
}
