/*
 * Calls remote configuration-manager operations over HTTP. Each operation builds a fresh
 * RmiHttpClient request from the base URL and tenant held by RmiHttpFacade, appends its own name
 * to the fixed EJB path prefix, and attaches the JWT held in jwtAuthData. setUserJWT must
 * therefore run before an operation for that token to be sent; until then null is passed.
 */
package com.soltevo.oci.conf;

import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;

import java.util.HashMap;

public class ConfManagerRemoteEjbHttpClient extends RmiHttpFacade {
    
    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/ConfManagerRemote";

    private String jwtAuthData = null;

    /**
     * Construct ConfManagerRemote client.
     *
     * @param serverRemoteUrl remote server URL
     * @param tenantId tenant id
     */
    public ConfManagerRemoteEjbHttpClient(String serverRemoteUrl, String tenantId) {
        super(serverRemoteUrl, tenantId);
    }
    
    /**
     * Returns this so the token can be chained, for example new
     * ConfManagerRemoteEjbHttpClient(url, tenant).setUserJWT(jwt).reload().
     */
    public ConfManagerRemoteEjbHttpClient setUserJWT(String jwtAuthData) {
        this.jwtAuthData = jwtAuthData;
        return this;
    }

    public void reload() {
        RmiHttpClient.builder().serverBaseURL(this.getServerBaseURL()).tenantId(this.getTenantId())
            .path(EJB_URL_PREFIX + "/reload")
            .withUserJWT(jwtAuthData).build().execute();
    }

    /**
     * Sends logger and level as request parameters to the setLogLevel path. Like reload, it gives
     * execute no exception class and declares no checked exception.
     */
    public void setLogLevel(String logger, String level) {
        // The double-brace form creates an anonymous HashMap subclass with no serialVersionUID, so
        // the serial warning is suppressed.
        @SuppressWarnings("serial")
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("logger", logger);
            put("level", level);
        }};

        RmiHttpClient.builder().serverBaseURL(this.getServerBaseURL()).tenantId(this.getTenantId())
            .path(EJB_URL_PREFIX + "/setLogLevel")
            .params(params)
            .withUserJWT(jwtAuthData).build().execute();
    }

}
