/*
 * Client facade for ForceAcqSession with two calls that differ only in their path. Each call sends
 * an array of ids as the request body, adds the tenant and the current JWT, and expects no
 * response value.
 */
package com.seldania.sanscreen.server.sessions;

import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException;
import com.seldania.sanscreen.acquisition.sessions.DataSourceException;

/**
 * HTTP Client facade for {@link ForceAcqSession} EJB
 */
public class ForceAcqSessionEjbHttpClient extends RmiHttpFacade {

    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/ForceAcqSession";
    /**
     * Null until setUserJWT is called. Each request reads the value current at that moment.
     */
    private String jwtAuthData = null;

    public ForceAcqSessionEjbHttpClient(String serverRemoteUrl, String tenantId) {
        super(serverRemoteUrl, tenantId);
    }

    /**
     * Returns this for chaining.
     */
    @SuppressWarnings("unused")
    public ForceAcqSessionEjbHttpClient setUserJWT(String jwtAuthData) {
        this.jwtAuthData = jwtAuthData;
        return this;
    }

    /**
     * Both exception classes are passed to execute, matching the two checked types this method
     * declares. Nothing is returned.
     */
    @SuppressWarnings("unused")
    public void forceAcquisition(long[] ids) throws AcquisitionUnitException, DataSourceException {
        RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/forceAcquisition")
            .requestObject(ids)
            .withUserJWT(jwtAuthData)
            .build()
            .execute(AcquisitionUnitException.class, DataSourceException.class);
    }

    /**
     * Same request shape as forceAcquisition, sent to the forceCrawl path.
     */
    @SuppressWarnings("unused")
    public void forceCrawl(long[] ids) throws AcquisitionUnitException, DataSourceException {
        RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/forceCrawl")
            .requestObject(ids)
            .withUserJWT(jwtAuthData)
            .build()
            .execute(AcquisitionUnitException.class, DataSourceException.class);
    }

}
