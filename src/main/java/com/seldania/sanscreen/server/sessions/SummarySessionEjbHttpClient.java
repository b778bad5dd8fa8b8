/*
 * Client facade for SummarySession. Every call targets a path under the shared prefix and carries
 * the tenant and the current JWT. Most calls take no input and decode a single String.
 * getDashboardInfo and getServicePackStatus send one boolean as a string parameter, and
 * getLatestVersion decodes a map. getCurrentTime is the only call that gives execute no exception
 * class and declares no checked exception.
 */
package com.seldania.sanscreen.server.sessions;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.seldania.sanscreen.server.dataobject.DashboardInfo;
import com.seldania.sanscreen.server.servicepack.ServicePackStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * HTTP Client facade for {@link SummarySession} EJB
 */
public class SummarySessionEjbHttpClient extends RmiHttpFacade {

    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/SummarySession";
    /**
     * Null until setUserJWT is called. Each request reads it when the request is built.
     */
    private String jwtAuthData = null;

    /**
     * Builds a client with a null tenant id.
     */
    public SummarySessionEjbHttpClient(String serverRemoteUrl) {
        this(serverRemoteUrl, null);
    }

    public SummarySessionEjbHttpClient(String serverRemoteUrl, String tenantId) {
        super(serverRemoteUrl, tenantId);
    }

    /**
     * Returns this, so the token can be set while the client is being built.
     */
    @SuppressWarnings("unused")
    public SummarySessionEjbHttpClient setUserJWT(String jwtAuthData) {
        this.jwtAuthData = jwtAuthData;
        return this;
    }

    /**
     * The flag is sent as the parameter filterOutDeferredViolations with the value "true" or
     * "false". The reply is decoded as DashboardInfo.
     */
    @SuppressWarnings("unused")
    public DashboardInfo getDashboardInfo(final boolean filterOutDeferredViolations) throws SummaryException {
        // An anonymous HashMap subclass whose instance initializer puts the single entry.
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("filterOutDeferredViolations", String.valueOf(filterOutDeferredViolations));
        }};

        return RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/getDashboardInfo")
            .params(params)
            .responseClass(DashboardInfo.class)
            .withUserJWT(jwtAuthData)
            .build()
            .execute(SummaryException.class);
    }

    /**
     * Same no-argument String request as the five getters below it; only the path differs.
     */
    @SuppressWarnings("unused")
    public String getCodeVersion() throws SummaryException {
        return RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/getCodeVersion")
            .responseClass(String.class)
            .withUserJWT(jwtAuthData)
            .build()
            .execute(SummaryException.class);
    }

    @SuppressWarnings("unused")
    public String getCodeBuildNumber() throws SummaryException {
        return RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/getCodeBuildNumber")
            .responseClass(String.class)
            .withUserJWT(jwtAuthData)
            .build()
            .execute(SummaryException.class);
    }

    @SuppressWarnings("unused")
    public String getServerPatchVersion() throws SummaryException {
        return RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/getServerPatchVersion")
            .responseClass(String.class)
            .withUserJWT(jwtAuthData)
            .build()
            .execute(SummaryException.class);
    }

    @SuppressWarnings("unused")
    public String getSiteName() throws SummaryException {
        return RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/getSiteName")
            .responseClass(String.class)
            .withUserJWT(jwtAuthData)
            .build()
            .execute(SummaryException.class);
    }

    @SuppressWarnings("unused")
    public String getDatabaseVersion() throws SummaryException {
        return RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/getDatabaseVersion")
            .responseClass(String.class)
            .withUserJWT(jwtAuthData)
            .build()
            .execute(SummaryException.class);
    }

    /**
     * The reply is returned as received, with no parsing.
     */
    @SuppressWarnings("unused")
    public String getServicePackVersion() throws SummaryException {
        return RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/getServicePackVersion")
            .responseClass(String.class)
            .withUserJWT(jwtAuthData)
            .build()
            .execute(SummaryException.class);
    }

    /**
     * The reply is decoded with long.class, cast to Long and then unboxed to the primitive return
     * type. execute gets no exception class, and the method declares no checked exception.
     */
    @SuppressWarnings("unused")
    public long getCurrentTime() {
        return (Long) RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/getCurrentTime")
            .responseClass(long.class)
            .withUserJWT(jwtAuthData)
            .build()
            .execute();
    }

    /**
     * forceRead is sent as the string parameter forceRead, with the value "true" or "false". The
     * reply is decoded as ServicePackStatus.
     */
    public ServicePackStatus getServicePackStatus(final boolean forceRead) throws SummaryException {
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("forceRead", String.valueOf(forceRead));
        }};

        return RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/getServicePackStatus")
            .params(params)
            .responseClass(ServicePackStatus.class)
            .withUserJWT(jwtAuthData)
            .build()
            .execute(SummaryException.class);
    }

    /**
     * Takes no input. The anonymous TypeReference keeps the Map<String, String> type for decoding,
     * and the cast on the result is unchecked.
     */
    @SuppressWarnings("unused")
    public Map<String, String> getLatestVersion() throws SummaryException {
        return (Map<String, String>) RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/getLatestVersion")
            .responseType(new TypeReference<Map<String, String>>() {})
            .withUserJWT(jwtAuthData)
            .build()
            .execute(SummaryException.class);
    }
}
