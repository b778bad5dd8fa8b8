package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.remote;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.Violation;
import com.seldania.sanscreen.server.interfaces.data.Context;
import com.seldania.sanscreen.server.interfaces.data.DataObject;

import java.util.Map;
import java.util.Set;

/**
 * Calls the ViolationQueryRemote methods over HTTP, each at EJB_URL_PREFIX plus the method name.
 */
public class ViolationQueryRemoteEjbHttpClient extends RmiHttpFacade {

    /* Http Client to invoke the REST endpoint corresponding to com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.remote.ViolationQueryRemote */

    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/ViolationQueryRemote";

    /**
     * Set the user authentication JWT configuration in the HTTP client and return the HTTP client instance
     * @param jwtAuthData The user authentication JWT
     * @return this client
     */
    public ViolationQueryRemoteEjbHttpClient setUserJWT(String jwtAuthData) {
        this.jwtAuthData = jwtAuthData;
        return this;
    }

    /**
     * Null until setUserJWT is called; requests sent before that pass null to withUserJWT.
     */
    private String jwtAuthData = null;

    /**
    * Construct a client for invoking EJB methods through the REST endpoint.
    * @param serverRemoteUrl Server URL
    * @param tenantId The tenantid to be used
    */
    public ViolationQueryRemoteEjbHttpClient(String serverRemoteUrl, String tenantId) {
        super(serverRemoteUrl, tenantId);
    }

    /**
     * Declares no checked exception, and execute gets no exception class, unlike the PolicyRemote
     * and ViolationRemote calls.
     */
    public Map<Long, Set<Violation>> getViolationsByDataObjects(Context context, Class<? extends DataObject> dataObjectClass, Set<Long> dataObjectIds){
        GetViolationsByDataObjectsRequestWrapper reqObj =
            new GetViolationsByDataObjectsRequestWrapper(context, dataObjectClass, dataObjectIds);

        // The anonymous TypeReference keeps the full Map<Long, Set<Violation>> type at runtime,
        // which a class literal would lose.
        return RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/getViolationsByDataObjects")
            .requestObject(reqObj)
            .responseType(new TypeReference<Map<Long, Set<Violation>>>() {})
            .withUserJWT(jwtAuthData)
            .build()
            .execute();
    }

    /**
     * Sends no request object; the path is
     * /compose/rest/ejb/ViolationQueryRemote/getRegisteredDataObjectClasses.
     */
    public Set<Class<? extends DataObject>> getRegisteredDataObjectClasses() {
        return RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/getRegisteredDataObjectClasses")
            .responseType(new TypeReference<Set<Class<? extends DataObject>>>() {})
            .withUserJWT(jwtAuthData)
            .build()
            .execute();
    }
}
