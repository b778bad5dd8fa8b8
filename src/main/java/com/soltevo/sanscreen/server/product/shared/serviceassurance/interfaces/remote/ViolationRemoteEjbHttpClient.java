/*
 * Calls the ViolationRemote REST endpoints over HTTP, one method per remote operation: changing
 * severity, dismissing violations, reading and writing the Perf and Assure notification
 * configurations, and dismissing outdated violations. Each method builds a fresh RmiHttpClient
 * from the base URL and tenant held by RmiHttpFacade, a path made of EJB_URL_PREFIX plus the
 * method name, an optional request object or response class, and the JWT currently stored in
 * jwtAuthData, then executes it. Until setUserJWT is called, every request is built with a null
 * JWT.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.remote;

import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.ViolationNotificationConfiguration;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.ViolationReference;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.ViolationSeverity;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;

import java.util.Set;

public class ViolationRemoteEjbHttpClient extends RmiHttpFacade {

    /* Http Client to invoke the REST endpoint corresponding to com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.remote.ViolationRemote */

    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/ViolationRemote";

    /**
     * Set the user authentication JWT configuration in the HTTP client and return the HTTP client instance
     * @param jwtAuthData The user authentication JWT
     * @return this client
     */
    public ViolationRemoteEjbHttpClient setUserJWT(String jwtAuthData) {
        this.jwtAuthData = jwtAuthData;
        // Returning this lets a caller chain, for example new ViolationRemoteEjbHttpClient(url,
        // tenant).setUserJWT(token).dismissViolations(refs).
        return this;
    }

    /**
     * Shared by every call on this instance and read when each request is built, so a token set
     * later applies to all later calls on the same client.
     */
    private String jwtAuthData = null;

    /**
    * Construct a client for invoking EJB methods through the REST endpoint.
    * @param serverRemoteUrl Server URL
    * @param tenantId The tenantid to be used
    */
    public ViolationRemoteEjbHttpClient(String serverRemoteUrl, String tenantId) {
        // The base URL and tenant are kept by RmiHttpFacade and read back through getServerBaseURL
        // and getTenantId on every request.
        super(serverRemoteUrl, tenantId);
    }

    public void setViolationSeverity(Set<ViolationReference> violationReferences, ViolationSeverity severity) throws ServerInterfaceException{
        // The endpoint takes one request object, so both arguments travel together in a
        // SetViolationSeverityRequestWrapper.
        SetViolationSeverityRequestWrapper reqObj =
            new SetViolationSeverityRequestWrapper(violationReferences, severity);

        // No response type is set, so nothing is read back; ServerInterfaceException.class is
        // handed to execute, matching this method's throws clause.
        RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/setViolationSeverity")
            .requestObject(reqObj)
            .withUserJWT(jwtAuthData)
            .build()
            .execute(ServerInterfaceException.class);
    }

    public void dismissViolations(Set<ViolationReference> violationReferences) throws ServerInterfaceException{

        // With a single argument no wrapper is needed: the reference set itself is sent as the
        // request object.
        RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/dismissViolations")
            .requestObject(violationReferences)
            .withUserJWT(jwtAuthData)
            .build()
            .execute(ServerInterfaceException.class);
    }

    public ViolationNotificationConfiguration getPerfViolationNotificationConfiguration() throws ServerInterfaceException{

        // A plain responseClass is enough here because the result type is not generic; the query
        // client needs a TypeReference for its Map and Set results.
        return RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/getPerfViolationNotificationConfiguration")
            .responseClass(ViolationNotificationConfiguration.class)
            .withUserJWT(jwtAuthData)
            .build()
            .execute(ServerInterfaceException.class);
    }

    public void setPerfViolationNotificationConfiguration(ViolationNotificationConfiguration configuration) throws ServerInterfaceException{

        // Sends the whole configuration as the request object and reads no result back.
        RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/setPerfViolationNotificationConfiguration")
            .requestObject(configuration)
            .withUserJWT(jwtAuthData)
            .build()
            .execute(ServerInterfaceException.class);
    }

    public ViolationNotificationConfiguration getAssureViolationNotificationConfiguration() throws ServerInterfaceException {

        // Same shape as the Perf getter; only the path differs, so the two configurations come
        // from separate endpoints.
        return RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/getAssureViolationNotificationConfiguration")
            .responseClass(ViolationNotificationConfiguration.class)
            .withUserJWT(jwtAuthData)
            .build()
            .execute(ServerInterfaceException.class);
    }

    public void setAssureViolationNotificationConfiguration(ViolationNotificationConfiguration configuration) throws ServerInterfaceException {

        RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/setAssureViolationNotificationConfiguration")
            .requestObject(configuration)
            .withUserJWT(jwtAuthData)
            .build()
            .execute(ServerInterfaceException.class);
    }

    /**
     * Package-private, with neither request object nor response: the remote call is identified by
     * its path alone.
     */
    void dismissOutdatedViolations() throws ServerInterfaceException {

        RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/dismissOutdatedViolations")
            .withUserJWT(jwtAuthData)
            .build()
            .execute(ServerInterfaceException.class);
    }
}
