package com.soltevo.oci.platform.http;

/**
 * Base of the HTTP clients of remote sessions: holds the server's base URL and the tenant that
 * each call of the client is made for.
 */
public abstract class RmiHttpFacade {

    private final String serverBaseURL;
    private final String tenantId;

    protected RmiHttpFacade(String serverBaseURL, String tenantId) {
        this.serverBaseURL = serverBaseURL;
        this.tenantId = tenantId;
    }

    public String getServerBaseURL() {
        return serverBaseURL;
    }

    public String getTenantId() {
        return tenantId;
    }
}
