/*
 * Calls a remote violation manager over HTTP, at present only to dismiss violations by id. The
 * request is built like the policy client's: base URL and tenant from RmiHttpFacade, a path under
 * EJB_URL_PREFIX, and the JWT stored by setUserJWT, which must be called first.
 */
package com.soltevo.oci.serviceassurance.interfaces.remote;

import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.soltevo.oci.serviceassurance.interfaces.ServiceAssuranceException;

import java.util.Set;

import org.apache.log4j.Logger;

public class ViolationManagerRemoteEjbHttpClient extends RmiHttpFacade {

    private final static Logger logger = Logger.getLogger(ViolationManagerRemoteEjbHttpClient.class);
    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/ViolationManagerRemote";
    /**
     * Null until setUserJWT; read each time dismissViolations builds its request.
     */
    private String jwtAuthData = null;

    public ViolationManagerRemoteEjbHttpClient(String serverRemoteUrl, String tenantId) {
        super(serverRemoteUrl, tenantId);
    }

    public ViolationManagerRemoteEjbHttpClient setUserJWT(String jwtAuthData) {
        this.jwtAuthData = jwtAuthData;
        return this;
    }

    /**
     * collectionType(Set.class, Long.class) gives the serializer the element type of the set. The
     * Long decoded from the response is unboxed into the long result, so a null response would
     * throw NullPointerException.
     */
    public long dismissViolations(final Set<Long> violationIds) throws ServiceAssuranceException {
        return RmiHttpClient.builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/dismissViolations")
                .requestObject(violationIds, collectionType(Set.class, Long.class))
                .responseClass(Long.class)
                .withUserJWT(jwtAuthData)
                .build()
                .execute(ServiceAssuranceException.class);
    }
}
