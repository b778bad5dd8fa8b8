/*
 * Calls the correlation service over HTTP instead of through a direct EJB lookup. Each method
 * packs its arguments into a request wrapper, sends it to an operation path under a fixed prefix,
 * and decodes the reply into the declared return type. Base URL and tenant come from the
 * RmiHttpFacade superclass. The token stored by setUserJWT is attached to every later request from
 * the same instance, so it must be set before the calls that need it.
 */
package com.soltevo.oci.performance.analytics.correlation.interfaces.remote;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.oci.performance.analytics.correlation.interfaces.data.Contribution;
import com.soltevo.oci.performance.analytics.correlation.interfaces.data.Correlation;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Map;
import java.util.Set;

public class CorrelationRemoteEjbHttpClient extends RmiHttpFacade{
    /**
     * Each method appends its operation name, giving for example
     * "/compose/rest/ejb/CorrelationRemote/getContribution".
     */
    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/CorrelationRemote";

    /**
     * Stays null until setUserJWT is called and is passed to withUserJWT as it stands on every
     * request.
     */
    private String jwtAuthData = null;

    public CorrelationRemoteEjbHttpClient(String serverRemoteUrl, String tenantId){
        super(serverRemoteUrl, tenantId);
    }

    /**
     * Returns this so a caller can chain it, as in new CorrelationRemoteEjbHttpClient(url,
     * tenant).setUserJWT(token).getCorrelation(...).
     */
    public CorrelationRemoteEjbHttpClient setUserJWT(String jwtAuthData) {
        this.jwtAuthData = jwtAuthData;

        return this;
    }

    public Contribution getContribution(ObjectType objectType, Set<Long> objIds, Set<String> fields, long fromTime, long toTime)
            throws ServerInterfaceException
    {
        GetContributionRequestWrapper reqObj = new GetContributionRequestWrapper(objectType, objIds, fields, fromTime, toTime);

        // responseClass tells the builder which type to decode the reply into, so the cast matches
        // what execute produces; execute is also given ServerInterfaceException.class, the
        // exception this method declares.
        return (Contribution) RmiHttpClient.builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getContribution")
                .requestObject(reqObj)
                .responseClass(Contribution.class)
                .withUserJWT(jwtAuthData)
                .build()
                .execute(ServerInterfaceException.class);
    }

    public Correlation getCorrelation(ObjectType sourceObjectType, Long sourceObjId,
                                      final ObjectType targetObjectType, final Long targetObjId,
                                      Map<String, Set<String>> sourceFieldToTargetFields,
                                      final long fromTime, final long toTime)
            throws ServerInterfaceException
    {
        // The single-target overload posts to the getCorrelation path.
        GetCorrelationRequestWrapper reqObj = new GetCorrelationRequestWrapper(sourceObjectType, sourceObjId,
                targetObjectType, targetObjId, sourceFieldToTargetFields, fromTime, toTime);

        return (Correlation) RmiHttpClient.builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getCorrelation")
                .requestObject(reqObj)
                .responseClass(Correlation.class)
                .withUserJWT(jwtAuthData)
                .build()
                .execute(ServerInterfaceException.class);
    }

    /**
     * A Class object cannot carry generic parameters, so this overload uses an anonymous
     * TypeReference to keep the Long keys and Correlation values through erasure; the cast to the
     * map type is therefore unchecked.
     */
    @SuppressWarnings("unchecked")
    public Map<Long, Correlation> getCorrelation(ObjectType sourceObjectType, Long sourceObjId,
                                                 ObjectType targetObjectType, Set<Long> targetObjIds,
                                                 Map<String, Set<String>> sourceFieldToTargetFields,
                                                 long fromTime, long toTime)
            throws ServerInterfaceException
    {
        // The set-of-targets overload uses its own wrapper and posts to getCorrelation2, a
        // separate path from the single-target call.
        GetCorrelation2RequestWrapper reqObj = new GetCorrelation2RequestWrapper(sourceObjectType, sourceObjId,
                targetObjectType, targetObjIds, sourceFieldToTargetFields, fromTime, toTime);

        return (Map<Long, Correlation>) RmiHttpClient.builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getCorrelation2")
                .requestObject(reqObj)
                .responseType(new TypeReference<Map<Long, Correlation>>() {})
                .withUserJWT(jwtAuthData)
                .build()
                .execute(ServerInterfaceException.class);
    }
}
