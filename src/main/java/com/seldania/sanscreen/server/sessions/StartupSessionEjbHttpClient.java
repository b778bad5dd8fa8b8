/*
 * Client facade for StartupSession with one call, clearAllIndexes, sent with the tenant and the
 * current JWT.
 */
package com.seldania.sanscreen.server.sessions;

import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;

/**
 * HTTP Client facade for {@link ServerStartupSession} EJB
 */
public class StartupSessionEjbHttpClient extends RmiHttpFacade {

    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/StartupSession";
    /**
     * Null until setUserJWT is called.
     */
    private String jwtAuthData = null;

    public StartupSessionEjbHttpClient(String serverRemoteUrl, String tenantId) {
        super(serverRemoteUrl, tenantId);
    }

    @SuppressWarnings("unused")
    public StartupSessionEjbHttpClient setUserJWT(String jwtAuthData) {
        this.jwtAuthData = jwtAuthData;
        return this;
    }

    /**
     * Sends no body and reads no reply. Because execute is given Exception itself, any exception
     * type may reach the caller, which matches the broad throws clause.
     */
    @SuppressWarnings("unused")
    public void clearAllIndexes() throws Exception {
        RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/clearAllIndexes")
            .withUserJWT(jwtAuthData)
            .build()
            .execute(Exception.class);
    }

}
