/*
 * Fetches performance-violation descriptions from a remote service over HTTP rather than through a
 * direct EJB call. The constructor stores the server base URL and tenant id in RmiHttpFacade, and
 * setUserJWT optionally stores a token. Each request method packs its arguments into a wrapper
 * object and builds an RmiHttpClient from those values, with a path made of the fixed prefix plus
 * the method name. The reply is decoded into a map keyed by violation id.
 */
package com.soltevo.oci.metadata.display.interfaces.remote;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.oci.core.interfaces.MetaDataObjectType;
import com.soltevo.oci.metadata.display.interfaces.DescriptionServiceException;
import com.soltevo.oci.metadata.display.interfaces.data.ViolationDescription;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;

import java.util.Map;
import java.util.Set;

public class ViolationDescriptionServiceRemoteEjbHttpClient extends RmiHttpFacade {

    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/ViolationDescriptionServiceRemote";

    /**
     * Stays null until setUserJWT is called, and is passed to withUserJWT as it stands, so a
     * request made before that gets a null token.
     */
    private String jwtAuthData = null;

    public ViolationDescriptionServiceRemoteEjbHttpClient(String serverRemoteUrl, String tenantId) {
        super(serverRemoteUrl, tenantId);
    }

    /**
     * Returns this so the token can be set in the same expression that creates the client.
     */
    public ViolationDescriptionServiceRemoteEjbHttpClient setUserJWT(String data) {
        jwtAuthData = data;
        return this;
    }


    public Map<Long, ViolationDescription> getPerformanceViolationDescriptionsByIdsLinkedObjectFormatStrategy(Map<MetaDataObjectType, String> objectTypeToUrlPatternMap, Set<Long> violationIds) throws DescriptionServiceException {
        GetPerformanceViolationDescriptionsByIdsLinkedObjectFormatStrategyRequesyWrapper reqObj = new GetPerformanceViolationDescriptionsByIdsLinkedObjectFormatStrategyRequesyWrapper(objectTypeToUrlPatternMap, violationIds);
        return RmiHttpClient.builder().serverBaseURL(this.getServerBaseURL()).tenantId(this.getTenantId())
                .path(EJB_URL_PREFIX + "/getPerformanceViolationDescriptionsByIdsLinkedObjectFormatStrategy").requestObject(reqObj)
                .responseType(new TypeReference<Map<Long, ViolationDescription>>() {
                }).withUserJWT(jwtAuthData)
                .build()
                .execute(DescriptionServiceException.class);
    }

}
