/*
 * Client facade that turns DeviceSession calls into HTTP requests. Each public method builds one
 * RmiHttpClient request on a path under the shared prefix, adds the tenant from the base class and
 * the current JWT, and executes it with the checked exception type the method declares. The
 * single-id approveDead sends a named parameter. The collection-based calls send the collection as
 * the request body and decode typed results.
 */
package com.seldania.sanscreen.server.sessions;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.seldania.sanscreen.server.TransactionContextException;
import com.seldania.sanscreen.server.UpdateTaskException;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.interfaces.data.annotation.ObjectReference;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP Client facade for {@link DeviceSession} EJB
 */
public class DeviceSessionEjbHttpClient extends RmiHttpFacade {

    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/DeviceSession";
    /**
     * Null until setUserJWT is called. Each request reads the value at the moment it is built, so
     * a later setUserJWT call affects only later requests.
     */
    private String jwtAuthData = null;

    public DeviceSessionEjbHttpClient(String serverRemoteUrl, String tenantId) {
        super(serverRemoteUrl, tenantId);
    }

    /**
     * Returns this, so the token can be set in the same expression that creates the client.
     */
    @SuppressWarnings("unused")
    public DeviceSessionEjbHttpClient setUserJWT(String jwtAuthData) {
        this.jwtAuthData = jwtAuthData;
        return this;
    }

    /**
     * Sends the WWN collection as the request body. The anonymous TypeReference keeps the generic
     * Map type, which a plain Class cannot carry, and the cast on the result is unchecked.
     */
    @SuppressWarnings("unused")
    public Map<String, Device> getRootDevicesByWwns(Collection<String> wwns) throws TransactionContextException {
        return (Map<String, Device>) RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/getRootDevicesByWwns")
            .requestObject(wwns)
            .responseType(new TypeReference<Map<String, Device>>() {
            })
            .withUserJWT(jwtAuthData)
            .build()
            .execute(TransactionContextException.class);
    }

    @SuppressWarnings("unused")
    public void approveDead(final long objId) throws UpdateTaskException {
        // The id is sent as the string parameter objId, so 42 becomes "42". No body or response
        // type is set.
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("objId", String.valueOf(objId));
        }};
        RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/approveDead")
            .params(params)
            .withUserJWT(jwtAuthData)
            .build()
            .execute(UpdateTaskException.class);
    }

    /**
     * Bulk variant on its own path, approveDead2. The body is the id collection, sent with a type
     * built from Collection and Long, and the reply is decoded as a list of ObjectReference.
     */
    @SuppressWarnings("unused")
    public List<ObjectReference> approveDead(Collection<Long> deviceIds) throws UpdateTaskException {
        return (List<ObjectReference>) RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/approveDead2")
            .requestObject(deviceIds, collectionType(Collection.class, Long.class))
            .responseType(new TypeReference<List<ObjectReference>>() {
            })
            .withUserJWT(jwtAuthData)
            .build()
            .execute(UpdateTaskException.class);
    }

}
