/*
 * Sends a single remote tool call over HTTP that dumps data for one job and returns it as a
 * String. It follows the same pattern as the node client: the inherited base URL and tenant id, a
 * path under a fixed prefix, string parameters and a JWT stored by setUserJWT and read by each
 * later request.
 */
package com.soltevo.oci.performance.analytics.prelert;

import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;

import java.util.HashMap;

@SuppressWarnings({"unused","deprecation"})
public class PrelertToolsRemoteEjbHttpClient extends RmiHttpFacade {

    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/PrelertToolsRemote";

    private String jwtAuthData;

    public PrelertToolsRemoteEjbHttpClient(String serverRemoteUrl, String tenantId) {
        super(serverRemoteUrl, tenantId);
        // Null until setUserJWT stores a token.
        this.jwtAuthData = null;
    }

    public PrelertToolsRemoteEjbHttpClient setUserJWT(final String jwtAuthData) {
        this.jwtAuthData = jwtAuthData;
        return this;
    }

    public String dumpPrelertData(long jobId, String timeLength) throws Exception {
        final HashMap<String, String> params = new HashMap<String, String>() {{
            // The numeric id becomes its decimal text, e.g. 17 becomes "17"; timeLength is passed
            // through unchanged and its format is not checked here.
            put("jobId", String.valueOf(jobId));
            put("timeLength", timeLength);
        }};    
        return RmiHttpClient.builder()
		    .serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/dumpPrelertData")
			.params(params)
			.responseClass(String.class)
            .withUserJWT(this.jwtAuthData)
			.build()
			.execute(Exception.class);                
    }

}
