/*
 * Client-side proxy for one retrieval operation: it wraps the object type, id, time range and data
 * point options into a request object, sends it under the PerformanceRetrievalRemote path with the
 * inherited server URL and tenant, and reads the reply as PerformanceResults. setUserJWT stores a
 * token attached to the call; until it is set, null is passed.
 */
package com.soltevo.oci.performance.retrieval;

import com.soltevo.oci.common.data.PerformanceResults;
import com.soltevo.oci.core.interfaces.MetaDataObjectType;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;

public class PerformanceRetrievalRemoteEjbHttpClient extends RmiHttpFacade
{
	private static final String EJB_URL_PREFIX = "/compose/rest/ejb/PerformanceRetrievalRemote";
	/**
	 * Null until setUserJWT is called.
	 */
	private String jwtAuthData = null;

	public PerformanceRetrievalRemoteEjbHttpClient(String serverRemoteUrl, String tenantId) {
		super(serverRemoteUrl, tenantId);
	}

	public PerformanceRetrievalRemoteEjbHttpClient setUserJWT(String jwtAuthData) {
		this.jwtAuthData = jwtAuthData;
		return this;
	}

    /**
     * Declares plain Exception, so callers must handle any checked exception the call raises;
     * responseClass sets the type the returned value is read as.
     */
    public PerformanceResults getObjectTypeSamples(MetaDataObjectType metaDataObjectType, String id, long fromTime, long toTime, int maxNumberOfDataPoints, boolean normalizeDataPoints) throws Exception {

    	GetObjectTypeSamplesRequestWrapper reqObj = new GetObjectTypeSamplesRequestWrapper(metaDataObjectType, id, fromTime, toTime, maxNumberOfDataPoints, normalizeDataPoints);
        return RmiHttpClient.builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getObjectTypeSamples")
                .requestObject(reqObj)
                .responseClass(PerformanceResults.class)
                .withUserJWT(jwtAuthData)
                .build()
                .execute(Exception.class);
    }

}
