package com.soltevo.oci.profiler;

import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;

/**
 * <p>ProfilerRemoteEjbHttpClient class.</p>
 */
public class ProfilerRemoteEjbHttpClient extends RmiHttpFacade {
    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/ProfilerRemote";

    /**
     * Null until setUserJWT is called. It is read again on every log call.
     */
    private String jwtAuthData = null;

    /**
     * <p>Constructor for ProfilerRemoteEjbHttpClient.</p>
     *
     * @param serverRemoteUrl a {@link java.lang.String} object.
     * @param tenantId a {@link java.lang.String} object.
     */
    public ProfilerRemoteEjbHttpClient(String serverRemoteUrl, String tenantId) {
        super(serverRemoteUrl, tenantId);
    }

    /**
     * <p>setUserJWT.</p>
     *
     * @param jwtAuthData a {@link java.lang.String} object.
     * @return a {@link com.soltevo.oci.profiler.ProfilerRemoteEjbHttpClient} object
     */
    public ProfilerRemoteEjbHttpClient setUserJWT(String jwtAuthData) {
        this.jwtAuthData = jwtAuthData;
        return this;
    }

    /**
     * <p>Sends a key/value pair to the remote profiler log.</p>
     *
     * @param key a {@link java.lang.String} object.
     * @param value a {@link java.lang.Object} object.
     */
    public void log(String key, Object value) {
        // Key and value are wrapped together so both travel as a single request body.
        LogRequestWrapper reqObj = new LogRequestWrapper(key, value);
        // execute is called without an exception class, so unlike the health client this method
        // declares no checked exception.
        RmiHttpClient.builder().
                serverBaseURL(getServerBaseURL()).
                tenantId(getTenantId()).
                path(EJB_URL_PREFIX + "/log").
                requestObject(reqObj).
                withUserJWT(jwtAuthData).
                build().execute();
    }

}
