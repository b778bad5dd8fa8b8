/*
 * HTTP client for a remote application service: it creates, updates and removes applications,
 * links them to inventory objects and reads the objects on an application's path. Every call
 * builds an RmiHttpClient from the facade's server URL and tenant, a path made of the shared
 * prefix plus the operation name, and the stored JWT. Single ids go as request parameters, while
 * multi-field arguments are packed into a nested wrapper bean, or a set is sent as is, to form the
 * request body. All calls except the path lookup raise the read timeout to
 * Utils.MODE_B_TIMEOUT_SECONDS and close the client through try-with-resources.
 */
package com.soltevo.sanscreen.server.product.shared.application.interfaces.remote;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.ci.foundation.errand.data.ApplicationInfo;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.soltevo.sanscreen.server.common.sbUtils.Utils;
import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;
import com.seldania.sanscreen.types.ObjectType;
import com.seldania.sanscreen.types.Priority;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ApplicationRemoteEjbHttpClient extends RmiHttpFacade {

    /**
     * Each operation's path is this prefix plus its method name.
     */
    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/ApplicationRemote";

    /**
     * Null until setUserJWT is called; each request reads it at call time, so it can change
     * between calls.
     */
    private String jwtAuthData;

    public ApplicationRemoteEjbHttpClient(String serverRemoteUrl, String tenantId) {
        super(serverRemoteUrl, tenantId);
    }

    /**
     * Returns this so the token can be set in the same expression that constructs the client.
     */
    public ApplicationRemoteEjbHttpClient setUserJWT(String jwtAuthData) {
        this.jwtAuthData = jwtAuthData;
        return this;
    }

    @SuppressWarnings("unchecked")
    public Map<ObjectType,Set<Long>> getApplicationPathObjects(Long applicationId) throws ServerInterfaceException {
        // The id goes as a string parameter; a null id becomes the text "null".
        Map<String,String> params = new HashMap<String,String>() {{
            put("applicationId", String.valueOf(applicationId));
        }};

        // The TypeReference carries the full generic type, so the response is read as a map with
        // ObjectType keys and Long sets rather than raw values; the cast is unchecked, hence the
        // suppression.
        return (Map<ObjectType,Set<Long>>) RmiHttpClient.builder()
                                                        .serverBaseURL(getServerBaseURL())
                                                        .tenantId(getTenantId())
                                                        .path(EJB_URL_PREFIX + "/getApplicationPathObjects")
                                                        .params(params)
                                                        .responseType(new TypeReference<Map<ObjectType, Set<Long>>>() {})
                                                        .withUserJWT(jwtAuthData)
                                                        .build()
                                                        .execute(ServerInterfaceException.class);
    }

    /**
     * All four arguments travel together in one request body; the sets go into the wrapper as
     * given, not copied.
     */
    public void setApplicationRelationships(Class<? extends DataObject> dataObjectClass, Set<Long> objectIds, Set<Long> applicationIdsToAdd, Set<Long> applicationIdsToRemove) throws ServerInterfaceException {
        SetApplicationRelationshipsRequestWrapper reqObject = new SetApplicationRelationshipsRequestWrapper(dataObjectClass, objectIds, applicationIdsToAdd, applicationIdsToRemove);

        // The client is closed by try-with-resources even when execute throws.
        try (RmiHttpClient<?> rmiHttpClient = RmiHttpClient.builder()
                                                           .serverBaseURL(getServerBaseURL())
                                                           .tenantId(getTenantId())
                                                           .path(EJB_URL_PREFIX + "/setApplicationRelationships")
                                                           .requestObject(reqObject)
                                                           .overrideReadTimeoutAndDoNotCreateShutdownHook(Utils.MODE_B_TIMEOUT_SECONDS)
                                                           .withUserJWT(jwtAuthData)
                                                           .build()) {
            // Names the exception type this method declares; any result is discarded.
            rmiHttpClient.execute(ServerInterfaceException.class);
        }
    }

    /**
     * Sends name, description, priority and sharing flag as an AddApplicationRequestWrapper and
     * returns the ApplicationInfo the server sends back.
     */
    public ApplicationInfo addApplication(String name, String description, Priority priority, boolean ignoreSharing) throws ServerInterfaceException {
        AddApplicationRequestWrapper reqObject = new AddApplicationRequestWrapper(name, description, priority, ignoreSharing);

        // The builder is typed to ApplicationInfo, so execute returns it without a cast, unlike
        // getApplicationPathObjects.
        try (RmiHttpClient<ApplicationInfo> rmiHttpClient = RmiHttpClient.<ApplicationInfo>builder()
                                                                          .serverBaseURL(getServerBaseURL())
                                                                          .tenantId(getTenantId())
                                                                          .path(EJB_URL_PREFIX + "/addApplication")
                                                                          .requestObject(reqObject)
                                                                          .responseClass(ApplicationInfo.class)
                                                                          .overrideReadTimeoutAndDoNotCreateShutdownHook(Utils.MODE_B_TIMEOUT_SECONDS)
                                                                          .withUserJWT(jwtAuthData)
                                                                          .build()) {
            // Returning inside the try still closes the client before the value reaches the
            // caller.
            return rmiHttpClient.execute(ServerInterfaceException.class);
        }
    }

    /**
     * Identifies the application by id; the request has no name field, so this call cannot rename
     * it.
     */
    public ApplicationInfo updateApplication(Long id, String description, Priority priority, boolean ignoreSharing) throws ServerInterfaceException {
        UpdateApplicationRequestWrapper reqObject = new UpdateApplicationRequestWrapper(id, description, priority, ignoreSharing);

        try (RmiHttpClient<ApplicationInfo> rmiHttpClient = RmiHttpClient.<ApplicationInfo>builder()
                                                                          .serverBaseURL(getServerBaseURL())
                                                                          .tenantId(getTenantId())
                                                                          .path(EJB_URL_PREFIX + "/updateApplication")
                                                                          .requestObject(reqObject)
                                                                          .responseClass(ApplicationInfo.class)
                                                                          .overrideReadTimeoutAndDoNotCreateShutdownHook(Utils.MODE_B_TIMEOUT_SECONDS)
                                                                          .withUserJWT(jwtAuthData)
                                                                          .build()) {
            return rmiHttpClient.execute(ServerInterfaceException.class);
        }
    }

    public void removeApplication(Long id) throws ServerInterfaceException {
        // Double-brace initialization: an anonymous HashMap subclass whose initializer adds the id
        // as a string.
        Map<String,String> params = new HashMap<String,String>() {{ put("id", String.valueOf(id)); }};
        try (RmiHttpClient<?> rmiHttpClient = RmiHttpClient.builder()
                                                           .serverBaseURL(getServerBaseURL())
                                                           .tenantId(getTenantId())
                                                           .path(EJB_URL_PREFIX + "/removeApplication")
                                                           .params(params)
                                                           .overrideReadTimeoutAndDoNotCreateShutdownHook(Utils.MODE_B_TIMEOUT_SECONDS)
                                                           .withUserJWT(jwtAuthData)
                                                           .build())
        {
            rmiHttpClient.execute(ServerInterfaceException.class);
        } catch (Exception e) {
            // Any exception from building, executing or closing, including a
            // ServerInterfaceException from execute, is wrapped in a new one with message Failed,
            // so callers find the server's error as the cause.
            throw new ServerInterfaceException("Failed", e);
        }
    }

    /**
     * Sends the whole id set as the request body in one call rather than one request per id.
     */
    public void removeApplications(Set<Long> ids) throws ServerInterfaceException {
        // The collection type built from Set and Long is passed with the ids, supplying the
        // element type that erasure removes from Set<Long> at runtime.
        try (RmiHttpClient<?> rmiHttpClient = RmiHttpClient.builder()
                                                           .serverBaseURL(getServerBaseURL())
                                                           .tenantId(getTenantId())
                                                           .path(EJB_URL_PREFIX + "/removeApplications")
                                                           .requestObject(ids, collectionType(Set.class, Long.class))
                                                           .overrideReadTimeoutAndDoNotCreateShutdownHook(Utils.MODE_B_TIMEOUT_SECONDS)
                                                           .withUserJWT(jwtAuthData)
                                                           .build())
        {
            rmiHttpClient.execute(ServerInterfaceException.class);
        } catch (Exception e) {
            // Same wrapping as removeApplication: every failure surfaces as a
            // ServerInterfaceException with message Failed and the original as its cause.
            throw new ServerInterfaceException("Failed", e);
        }
    }

    /**
     * Request body for setApplicationRelationships: the target class, the object ids and the
     * application ids to add and remove, held as given without copying.
     */
    public static class SetApplicationRelationshipsRequestWrapper {
        private Class<? extends DataObject> dataObjectClass;
        private Set<Long> objectIds;
        private Set<Long> applicationIdsToAdd;
        private Set<Long> applicationIdsToRemove;

        /**
         * The public no-arg constructor allows reflective instantiation, as bean-style serializers
         * require.
         */
        public SetApplicationRelationshipsRequestWrapper() {       }

        public SetApplicationRelationshipsRequestWrapper(Class<? extends DataObject> dataObjectClass, Set<Long> objectIds, Set<Long> applicationIdsToAdd, Set<Long> applicationIdsToRemove) {
            this.dataObjectClass = dataObjectClass;
            this.objectIds = objectIds;
            this.applicationIdsToAdd = applicationIdsToAdd;
            this.applicationIdsToRemove = applicationIdsToRemove;
        }

        public Class<? extends DataObject> getDataObjectClass() {
            return dataObjectClass;
        }

        public Set<Long> getObjectIds() {
            return objectIds;
        }

        public Set<Long> getApplicationIdsToAdd() {
            return applicationIdsToAdd;
        }

        public Set<Long> getApplicationIdsToRemove() {
            return applicationIdsToRemove;
        }
    }

    /**
     * Request body for addApplication; ignoreSharing is a primitive, so it is false when built
     * with the no-arg constructor.
     */
    public static class AddApplicationRequestWrapper {
        private String name;
        private String description;
        private Priority priority;
        private boolean ignoreSharing;

        public AddApplicationRequestWrapper() {         }

        public AddApplicationRequestWrapper(String name, String description, Priority priority, boolean ignoreSharing) {
            this.name = name;
            this.description = description;
            this.priority = priority;
            this.ignoreSharing = ignoreSharing;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public Priority getPriority() {
            return priority;
        }

        public boolean isIgnoreSharing() {
            return ignoreSharing;
        }
    }

    /**
     * Request body for updateApplication: the application id plus the new description, priority
     * and sharing flag.
     */
    public static class UpdateApplicationRequestWrapper {
        private Long id;
        private String description;
        private Priority priority;
        private boolean ignoreSharing;

        /**
         * Like the other wrappers, it has a public no-arg constructor for reflective
         * instantiation.
         */
        public UpdateApplicationRequestWrapper() {          }

        public UpdateApplicationRequestWrapper(Long id, String description, Priority priority, boolean ignoreSharing) {
            this.id = id;
            this.description = description;
            this.priority = priority;
            this.ignoreSharing = ignoreSharing;
        }

        public Long getId() {
            return id;
        }

        public String getDescription() {
            return description;
        }

        public Priority getPriority() {
            return priority;
        }

        public boolean isIgnoreSharing() {
            return ignoreSharing;
        }
    }

}
