/*
 * Calls the server's ApplicationRemote endpoints over HTTP, one method per remote operation, all
 * sharing the facade's base URL and tenant and this object's JWT. Arguments travel in one of two
 * ways: as named string parameters (an id) or as one request body, which is a wrapper object when
 * a method takes several arguments. Most calls use a short-lived client in try-with-resources with
 * the interface's timeout constant. Only the two remove methods turn any failure into a new
 * ServerInterfaceException.
 */
package com.soltevo.sanscreen.server.product.shared.application.interfaces.remote;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.ci.foundation.errand.data.ApplicationInfo;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;
import com.seldania.sanscreen.types.ObjectType;
import com.seldania.sanscreen.types.Priority;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ApplicationRemoteEjbHttpClient extends RmiHttpFacade {

    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/ApplicationRemote";
    /**
     * Shared by every call on this instance; set it through setUserJWT before making requests.
     */
    private String jwtAuthData;

    public ApplicationRemoteEjbHttpClient(String serverRemoteUrl, String tenantId) {
        super(serverRemoteUrl, tenantId);
    }

    public ApplicationRemoteEjbHttpClient setUserJWT(String jwtAuthData) {
        this.jwtAuthData = jwtAuthData;
        return this;
    }

    /**
     * Sends the id as a named parameter rather than a body. No read-timeout override is set here,
     * unlike the other calls in this class.
     */
    public Map<ObjectType, Set<Long>> getApplicationPathObjects(final Long applicationId)
            throws ServerInterfaceException
    {
        return RmiHttpClient.builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getApplicationPathObjects")
                .params(new HashMap<String, String>() {{
                    put("applicationId", String.valueOf(applicationId));
                }})
                .responseType(new TypeReference<Map<ObjectType, Set<Long>>>() {
                })
                .withUserJWT(jwtAuthData)
                .build().execute(ServerInterfaceException.class);
    }

    /**
     * The four arguments are packed into one wrapper because the request carries a single body
     * object. The three sets are passed by reference, not copied.
     */
    public void setApplicationRelationships(Class<? extends DataObject> dataObjectClass, Set<Long> objectIds, Set<Long> applicationIdsToAdd, Set<Long> applicationIdsToRemove) throws ServerInterfaceException {
        SetApplicationRelationshipsRequestWrapper reqObject = new SetApplicationRelationshipsRequestWrapper(dataObjectClass, objectIds, applicationIdsToAdd, applicationIdsToRemove);

        try (RmiHttpClient<?> rmiHttpClient =
                     RmiHttpClient.builder()
                             .serverBaseURL(getServerBaseURL())
                             .tenantId(getTenantId())
                             .path(EJB_URL_PREFIX + "/setApplicationRelationships")
                             .requestObject(reqObject)
                             .overrideReadTimeoutAndDoNotCreateShutdownHook(ApplicationRemote.MODE_B_TIMEOUT_SECONDS) // 60 seconds read timeout
                             .withUserJWT(jwtAuthData)
                             .build()) {
            rmiHttpClient.execute(ServerInterfaceException.class);
        }
    }

    /**
     * The typed builder makes execute return the ApplicationInfo read from the response. This
     * method declares only ServerInterfaceException, while the interface's addApplication also
     * declares IllegalAppNameException.
     */
    public ApplicationInfo addApplication(String name, String description, Priority priority, boolean ignoreSharing)
            throws ServerInterfaceException {
        AddApplicationRequestWrapper reqObject = new AddApplicationRequestWrapper(name, description, priority, ignoreSharing);

        try (RmiHttpClient<ApplicationInfo> rmiHttpClient =
                     RmiHttpClient.<ApplicationInfo>builder()
                             .serverBaseURL(getServerBaseURL())
                             .tenantId(getTenantId())
                             .path(EJB_URL_PREFIX + "/addApplication")
                             .requestObject(reqObject)
                             .responseClass(ApplicationInfo.class)
                             .overrideReadTimeoutAndDoNotCreateShutdownHook(ApplicationRemote.MODE_B_TIMEOUT_SECONDS) // 60seconds read timeout
                             .withUserJWT(jwtAuthData)
                             .build()) {
            return rmiHttpClient.execute(ServerInterfaceException.class);
        }
    }

    /**
     * Follows the same pattern as addApplication, but picks the application by id and sends no
     * name.
     */
    public ApplicationInfo updateApplication(Long id, String description, Priority priority, boolean ignoreSharing) throws ServerInterfaceException {
        UpdateApplicationRequestWrapper reqObject = new UpdateApplicationRequestWrapper(id, description, priority, ignoreSharing);

        try (RmiHttpClient<ApplicationInfo> rmiHttpClient =
                     RmiHttpClient.<ApplicationInfo>builder()
                             .serverBaseURL(getServerBaseURL())
                             .tenantId(getTenantId())
                             .path(EJB_URL_PREFIX + "/updateApplication")
                             .requestObject(reqObject)
                             .responseClass(ApplicationInfo.class)
                             .overrideReadTimeoutAndDoNotCreateShutdownHook(ApplicationRemote.MODE_B_TIMEOUT_SECONDS) // 60 seconds read timeout
                             .withUserJWT(jwtAuthData)
                             .build()
        ) {
            return rmiHttpClient.execute(ServerInterfaceException.class);
        }
    }

    /**
     * The catch also takes a ServerInterfaceException thrown by execute or by close, and wraps it
     * as the cause of a new one with the message "Failed". Callers therefore always get that outer
     * exception.
     */
    public void removeApplication(Long id) throws ServerInterfaceException {
        try (RmiHttpClient<?> rmiHttpClient =
                     RmiHttpClient.builder()
                             .serverBaseURL(getServerBaseURL())
                             .tenantId(getTenantId())
                             .path(EJB_URL_PREFIX + "/removeApplication")
                             .params(new HashMap<String, String>() {{
                                 put("id", String.valueOf(id));
                             }})
                             .overrideReadTimeoutAndDoNotCreateShutdownHook(ApplicationRemote.MODE_B_TIMEOUT_SECONDS) // 60 seconds read timeout
                             .withUserJWT(jwtAuthData)
                             .build()
        ) {
            rmiHttpClient.execute(ServerInterfaceException.class);
        } catch (Exception e) {
            throw new ServerInterfaceException("Failed", e);
        }
    }

    public void removeApplications(Set<Long> ids) throws ServerInterfaceException {
        try (RmiHttpClient<?> rmiHttpClient =
                     RmiHttpClient.builder()
                             .serverBaseURL(getServerBaseURL())
                             .tenantId(getTenantId())
                             .path(EJB_URL_PREFIX + "/removeApplications")
                             .requestObject(ids, collectionType(Set.class, Long.class))
                             .overrideReadTimeoutAndDoNotCreateShutdownHook(ApplicationRemote.MODE_B_TIMEOUT_SECONDS) // 60 seconds read timeout
                             .withUserJWT(jwtAuthData)
                             .build()
        ) {
            rmiHttpClient.execute(ServerInterfaceException.class);
        } catch (Exception e) {
            throw new ServerInterfaceException("Failed", e);
        }
    }
}
