/*
 * Calls a remote datasource registry over HTTP. Each public method packs its arguments into a
 * request object or a query-parameter map, builds an RmiHttpClient aimed at EJB_URL_PREFIX plus
 * the method name, and runs it at once. The base URL and tenant come from the RmiHttpFacade
 * superclass, which the constructor fills. The optional JWT from setUserJWT is attached to every
 * call made after it is set, so set it before calling. Every request here asks for non-ASCII
 * escaping.
 */
package com.seldania.performance.interfaces.remote;

import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;

import java.util.HashMap;

public class AppPerformanceDatasourceRegistryRemoteEjbHttpClient extends RmiHttpFacade {
    /**
     * Each method appends "/" and its own name, e.g.
     * "/compose/rest/ejb/AppPerformanceDatasourceRegistryRemote/register".
     */
    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/AppPerformanceDatasourceRegistryRemote";

    /**
     * Read on every call, so a new value only affects calls made after it is set; while unset,
     * null is passed to withUserJWT.
     */
    private String jwtAuthData = null; // optional

    public AppPerformanceDatasourceRegistryRemoteEjbHttpClient(String serverRemoteUrl, String tenantId) {
        super(serverRemoteUrl, tenantId);
    }

    /**
     * Returns this, so it can be chained straight after the constructor.
     */
    public AppPerformanceDatasourceRegistryRemoteEjbHttpClient setUserJWT(String jwtAuthData) {
        this.jwtAuthData = jwtAuthData;
        return this;
    }

    /**
     * The response is read as Boolean and unboxed to boolean on return, so a null result would
     * throw NullPointerException here.
     */
    public boolean isRegistered(String pckg, String key, long datasourceId, long leaseTime, long sampleTime) {

        final IsRegisteredRequestWrapper reqObj = new IsRegisteredRequestWrapper(pckg, key, datasourceId, leaseTime, sampleTime);
        return RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/isRegistered")
            .requestObject(reqObj)
            .responseClass(Boolean.class)
            .withUserJWT(jwtAuthData)
            .escapeNonAscii(true)
            .build()
            .execute();

    }

    public boolean register(String pckg, String key, long datasourceId, long leaseTime, long sampleTime) {

        final RegisterRequestWrapper reqObj = new RegisterRequestWrapper(pckg, key, datasourceId, leaseTime, sampleTime);
        return RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/register")
            .requestObject(reqObj)
            .responseClass(Boolean.class)
            .withUserJWT(jwtAuthData)
            .escapeNonAscii(true)
            .build()
            .execute();

    }

    /**
     * The boxed Long is returned as decoded, so a null result reaches the caller unchanged.
     */
    public Long getRegisterDatasourceId(String pckg, String key, long leaseTime) {

        final GetRegisterDatasourceIdRequestWrapper reqObj = new GetRegisterDatasourceIdRequestWrapper(pckg, key, leaseTime);

        return RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/getRegisterDatasourceId")
            .requestObject(reqObj)
            .responseClass(Long.class)
            .withUserJWT(jwtAuthData)
            .escapeNonAscii(true)
            .build()
            .execute();

    }

    /**
     * The id travels as a string query parameter rather than a request body, and no response class
     * is set, so any result is discarded.
     */
    public void unRegisterById(long datasourceId) {

        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("datasourceId", String.valueOf(datasourceId));
            }
        };

        RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/unRegisterById")
            .params(params)
            .withUserJWT(jwtAuthData)
            .escapeNonAscii(true)
            .build()
            .execute();


    }

}
