package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.remote;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.Policy;
import com.seldania.sanscreen.server.interfaces.data.Context;
import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;

import java.util.Map;
import java.util.Set;

/**
 * Calls the PolicyRemote methods over HTTP; each method name is appended to EJB_URL_PREFIX to form
 * the request path.
 */
public class PolicyRemoteEjbHttpClient extends RmiHttpFacade {

    /* Http Client to invoke the REST endpoint corresponding to com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.remote.PolicyRemote */

    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/PolicyRemote";

    /**
     * Set the user authentication JWT configuration in the HTTP client and return the HTTP client instance
     * @param jwtAuthData The user authentication JWT
     * @return this client
     */
    public PolicyRemoteEjbHttpClient setUserJWT(String jwtAuthData) {
        this.jwtAuthData = jwtAuthData;
        return this;
    }

    /**
     * Stays null until setUserJWT is called, and that null is what every earlier request passes to
     * withUserJWT.
     */
    private String jwtAuthData = null;

    /**
    * Construct a client for invoking EJB methods through the REST endpoint.
    * @param serverRemoteUrl Server URL
    * @param tenantId The tenantid to be used
    */
    public PolicyRemoteEjbHttpClient(String serverRemoteUrl, String tenantId) {
        super(serverRemoteUrl, tenantId);
    }

    public Map<Long, Policy> getPoliciesByDataObjectsAndType(
            Context context, Class<? extends DataObject> dataObjectClass,
            Set<Long> dataObjectIds, String policyType)
            throws ServerInterfaceException
    {
        GetPoliciesByDataObjectsAndTypeRequestWrapper reqObj =
            new GetPoliciesByDataObjectsAndTypeRequestWrapper(context, dataObjectClass, dataObjectIds, policyType);
        
        // A new RmiHttpClient is built per call, so the current token, base URL and tenant are
        // read each time; the path here is
        // /compose/rest/ejb/PolicyRemote/getPoliciesByDataObjectsAndType.
        return RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/getPoliciesByDataObjectsAndType")
            .requestObject(reqObj)
            .responseType(new TypeReference<Map<Long, Policy>>() {})
            .withUserJWT(jwtAuthData)
            .build()
            .execute(ServerInterfaceException.class);
    }

}
