package com.soltevo.oci.platform.health.interfaces.remote;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.oci.authorization.UserRole;
import com.soltevo.oci.platform.health.interfaces.data.Health;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>HealthRemoteEjbHttpClient class.</p>
 */
public class HealthRemoteEjbHttpClient extends RmiHttpFacade {

    /**
     * Every request path is this prefix followed by the remote method name, resolved against the
     * server base URL.
     */
    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/HealthRemote";

    /**
     * Null until setUserJWT is called. Each request reads the current value when it is built, so a
     * later setUserJWT affects every call after it.
     */
    private String jwtAuthData = null;

    /**
     * <p>Constructor for HealthRemoteEjbHttpClient.</p>
     *
     * @param serverRemoteUrl a {@link java.lang.String} object.
     */
    @Deprecated
    public HealthRemoteEjbHttpClient(String serverRemoteUrl) {
        // Delegates with a null tenant id.
        this(serverRemoteUrl, null);
    }

    /**
     * <p>Constructor for HealthRemoteEjbHttpClient.</p>
     *
     * @param serverRemoteUrl a {@link java.lang.String} object.
     * @param tenantId a {@link java.lang.String} object.
     */
    public HealthRemoteEjbHttpClient(String serverRemoteUrl, String tenantId) {
        super(serverRemoteUrl, tenantId);
    }

    /**
     * <p>setUserJWT.</p>
     *
     * @param jwtAuthData a {@link java.lang.String} object.
     * @return a {@link com.soltevo.oci.platform.health.interfaces.remote.HealthRemoteEjbHttpClient} object
     */
    public HealthRemoteEjbHttpClient setUserJWT(String jwtAuthData) {
        // Returns this so the token can be set in the same expression as the constructor.
        this.jwtAuthData = jwtAuthData;
        return this;
    }

    /**
     * <p>getHealthInfo.</p>
     *
     * @return a {@link java.util.List} object.
     * @throws com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException if any.
     */
    public List<Health> getHealthInfo() throws ServerInterfaceException {
        // Sends no request body. The response is read as a list of Health, and remote failures
        // surface as ServerInterfaceException.
        return RmiHttpClient.builder().
                serverBaseURL(getServerBaseURL()).
                tenantId(getTenantId()).
                path(EJB_URL_PREFIX + "/getHealthInfo").
                responseType(new TypeReference<List<Health>>() {}).
                withUserJWT(jwtAuthData).
                build().execute(ServerInterfaceException.class);
    }

    /**
     * <p>getHealthInfoByUserRoles.</p>
     *
     * @param userRoles a {@link java.util.Set} object.
     * @return a {@link java.util.List} object.
     * @throws com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException if any.
     */
    public List<Health> getHealthInfoByUserRoles(Set<UserRole> userRoles) throws ServerInterfaceException {
        // The roles are serialized with an explicit Set of UserRole collection type, because the
        // element type of the Set is erased at runtime.
        return RmiHttpClient.builder().
                serverBaseURL(getServerBaseURL()).
                tenantId(getTenantId()).
                path(EJB_URL_PREFIX + "/getHealthInfoByUserRoles").
                requestObject(userRoles, collectionType(Set.class, UserRole.class)).
                responseType(new TypeReference<List<Health>>() {}).
                withUserJWT(jwtAuthData).
                build().execute(ServerInterfaceException.class);
    }

    /**
     * <p>reportHealthInfo.</p>
     *
     * @param healthList a {@link java.util.List} object.
     * @throws com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException if any.
     */
    public void reportHealthInfo(List<Health> healthList) throws ServerInterfaceException {
        // No response type is set, so nothing from the response is returned to the caller.
        RmiHttpClient.builder().
                serverBaseURL(getServerBaseURL()).
                tenantId(getTenantId()).
                path(EJB_URL_PREFIX + "/reportHealthInfo").
                requestObject(healthList).
                withUserJWT(jwtAuthData).
                build().execute(ServerInterfaceException.class);
    }

    /**
     * <p>runHealth.</p>
     *
     * @return a {@link java.util.Map} object.
     * @throws com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException if any.
     */
    public Map<Health.Key, Health> runHealth() throws ServerInterfaceException {
        // The TypeReference keeps both the Health.Key key type and the Health value type for
        // deserialization, which erasure would otherwise lose.
        return RmiHttpClient.builder().
                serverBaseURL(getServerBaseURL()).
                tenantId(getTenantId()).
                path(EJB_URL_PREFIX + "/runHealth").
                responseType(new TypeReference<Map<Health.Key, Health>>() {}).
                withUserJWT(jwtAuthData).
                build().execute(ServerInterfaceException.class);
    }

    /**
     * <p>deleteHealthByComponent.</p>
     *
     * @param component a {@link java.lang.String} object.
     * @throws com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException if any.
     */
    public void deleteHealthByComponent(String component) throws ServerInterfaceException {
        // The component is sent as the "component" request parameter rather than in a body. A null
        // component is put into the map as is.
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("component", component);
        }};
        RmiHttpClient.builder().
                serverBaseURL(getServerBaseURL()).
                tenantId(getTenantId()).
                path(EJB_URL_PREFIX + "/deleteHealthByComponent").
                params(params).
                withUserJWT(jwtAuthData).
                build().execute(ServerInterfaceException.class);
    }

}
