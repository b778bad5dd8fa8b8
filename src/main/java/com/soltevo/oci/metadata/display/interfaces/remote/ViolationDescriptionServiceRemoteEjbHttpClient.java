/*
 * Client-side proxy that calls the remote violation description service over HTTP. The caller
 * builds it with a server URL and tenant and can store a user JWT with setUserJWT. Then it calls
 * the lookup method, which wraps the arguments in a request object and sends it to a path made
 * from the fixed prefix and the method name. The reply is decoded into a map of descriptions keyed
 * by violation id. The JWT is instance state that later calls reuse, so it must be set before the
 * call it should apply to.
 */
package com.soltevo.oci.metadata.display.interfaces.remote;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;

import java.util.Map;
import java.util.Set;

public class ViolationDescriptionServiceRemoteEjbHttpClient extends RmiHttpFacade {

    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/ViolationDescriptionServiceRemote";
    /**
     * Stays null until setUserJWT is called; whatever value is current is passed to the request
     * builder on each call.
     */
    private String jwtAuthData = null;

    public ViolationDescriptionServiceRemoteEjbHttpClient(String serverRemoteUrl, String tenantId) {
        super(serverRemoteUrl, tenantId);
    }

    /**
     * Returns this, so the token can be set in the same expression that creates the client.
     */
    public ViolationDescriptionServiceRemoteEjbHttpClient setUserJWT(String jwtAuthData) {
        this.jwtAuthData = jwtAuthData;
        return this;
    }    
    
    public Map<Long, com.soltevo.oci.metadata.display.interfaces.data.ViolationDescription> getPerformanceViolationDescriptionsByIdsLinkedObjectFormatStrategy(
            Map<com.soltevo.oci.core.interfaces.MetaDataObjectType, java.lang.String> objectTypeToUrlPatternMap,
            Set<java.lang.Long> violationIds
    ) throws com.soltevo.oci.metadata.display.interfaces.DescriptionServiceException {
            // Bundles both arguments into one object that is handed to the builder as the request
            // object.
            GetPerformanceViolationDescriptionsByIdsLinkedObjectFormatStrategyRequesyWrapper reqObj = new GetPerformanceViolationDescriptionsByIdsLinkedObjectFormatStrategyRequesyWrapper(objectTypeToUrlPatternMap, violationIds);
        // The anonymous TypeReference keeps the generic key and value types for decoding the
        // reply. DescriptionServiceException.class is passed to execute, matching the exception
        // this method declares.
        return (java.util.Map) RmiHttpClient.builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getPerformanceViolationDescriptionsByIdsLinkedObjectFormatStrategy")
                .requestObject(reqObj)
                .responseType(new TypeReference<Map<Long, com.soltevo.oci.metadata.display.interfaces.data.ViolationDescription>>() {
                })
                .withUserJWT(jwtAuthData)
                .build()
                .execute(com.soltevo.oci.metadata.display.interfaces.DescriptionServiceException.class);
    }

    /**
     * Carrier for the two lookup arguments; the no-argument constructor creates an instance whose
     * fields stay null.
     */
    public static class GetPerformanceViolationDescriptionsByIdsLinkedObjectFormatStrategyRequesyWrapper {

        private Map<com.soltevo.oci.core.interfaces.MetaDataObjectType, java.lang.String> objectTypeToUrlPatternMap;
        private Set<java.lang.Long> violationIds;

        public GetPerformanceViolationDescriptionsByIdsLinkedObjectFormatStrategyRequesyWrapper() {
        }

        public GetPerformanceViolationDescriptionsByIdsLinkedObjectFormatStrategyRequesyWrapper(Map<com.soltevo.oci.core.interfaces.MetaDataObjectType, java.lang.String> objectTypeToUrlPatternMap, Set<java.lang.Long> violationIds) {
            this.objectTypeToUrlPatternMap = objectTypeToUrlPatternMap;
            this.violationIds = violationIds;
        }
    }
}
