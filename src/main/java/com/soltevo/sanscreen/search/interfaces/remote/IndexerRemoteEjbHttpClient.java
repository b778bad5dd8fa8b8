/*
 * Calls the remote IndexerRemote indexQuery path over HTTP for one server URL and tenant and
 * returns the Boolean sent back. Any token given to setUserJWT is attached to every later call on
 * the same instance.
 */
package com.soltevo.sanscreen.search.interfaces.remote;

import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.soltevo.sanscreen.search.interfaces.data.SearchIndexerException;

public class IndexerRemoteEjbHttpClient extends RmiHttpFacade {

    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/IndexerRemote";

    private String jwtAuthData = null;
	
	// Read timeout for the index query call
	private static final int TIMEOUT_SECONDS = 60;

    public IndexerRemoteEjbHttpClient(String serverRemoteUrl, String tenantId) {
        super(serverRemoteUrl, tenantId);
     }
    
    public IndexerRemoteEjbHttpClient setUserJWT(String jwtAuthData) {
    	this.jwtAuthData =  jwtAuthData; return this;
    }

    public boolean indexQuery() throws SearchIndexerException {

        // The try-with-resources closes the client once execute returns or throws. The read
        // timeout is set to TIMEOUT_SECONDS for this call only. The Boolean result is unboxed to
        // boolean, so a null response throws NullPointerException.
        try (RmiHttpClient<Boolean> rmiHttpClient = RmiHttpClient.<Boolean>builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/indexQuery")
                .responseClass(Boolean.class)
                .withUserJWT(jwtAuthData)
                .overrideReadTimeoutAndDoNotCreateShutdownHook(TIMEOUT_SECONDS)
                .build()) {
            return rmiHttpClient.execute(SearchIndexerException.class);
        }
    }
    
}
