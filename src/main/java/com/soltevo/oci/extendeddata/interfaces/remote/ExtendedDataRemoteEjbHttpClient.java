/*
 * Asks a remote extended-data service to reload over HTTP. reload builds one RmiHttpClient request
 * to the ExtendedDataRemote reload path, carrying the base URL and tenant from RmiHttpFacade and
 * the JWT stored by setUserJWT. It passes ElasticsearchException.class to execute, matching the
 * exception reload declares.
 */
package com.soltevo.oci.extendeddata.interfaces.remote;

import com.soltevo.oci.es.ElasticsearchException;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;

public class ExtendedDataRemoteEjbHttpClient extends RmiHttpFacade {

    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/ExtendedDataRemote";

    private String jwtAuthData = null;

    /**
     * Construct ExtendedDataRemote client.
     *
     * @param serverRemoteUrl remote server URL
     * @param tenantId tenant id
     */
    public ExtendedDataRemoteEjbHttpClient(String serverRemoteUrl, String tenantId) {
        super(serverRemoteUrl, tenantId);
    }

    /**
     * Returns this, so the token can be chained straight into reload.
     */
    public ExtendedDataRemoteEjbHttpClient setUserJWT(String jwtAuthData) {
        this.jwtAuthData = jwtAuthData;
        return this;
    }

    public void reload() throws ElasticsearchException {
        RmiHttpClient.builder().serverBaseURL(this.getServerBaseURL()).tenantId(this.getTenantId())
                .path(EJB_URL_PREFIX + "/reload").withUserJWT(jwtAuthData).build()
                .execute(ElasticsearchException.class);
    }

}
