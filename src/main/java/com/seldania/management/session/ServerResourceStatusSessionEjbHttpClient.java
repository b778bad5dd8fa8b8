/*
 * Client-side facade that asks the server's ServerResourceStatusSession endpoint for a
 * ServerResourceData snapshot over HTTP. An optional JWT set through setUserJWT is attached to
 * every later request, and setUserJWT returns the client so calls can be chained.
 */
package com.seldania.management.session;

import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.seldania.management.serverresource.interfaces.data.ServerResourceData;

import java.util.HashMap;

public class ServerResourceStatusSessionEjbHttpClient extends RmiHttpFacade
{
    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/ServerResourceStatusSession";
    private String jwtAuthData = null;

    public ServerResourceStatusSessionEjbHttpClient(String serverRemoteUrl, String tenantId)
    {
        super(serverRemoteUrl, tenantId);
    }
    
    public ServerResourceStatusSessionEjbHttpClient setUserJWT(String jwtAuthData)
    {
        this.jwtAuthData = jwtAuthData;
        return this;
    }

    //================= public API ==================================
    public ServerResourceData getServerResourceData(boolean runSQL) throws ManagementException
    {
        // Double-brace initialization: an anonymous HashMap subclass whose initializer adds runSQL
        // as the text "true" or "false".
        HashMap<String, String> params = new HashMap<String, String>()
        {
            {
                put("runSQL", String.valueOf(runSQL));
            }
        };

        // Builds the call from the facade's base URL and tenant, sends the parameters to the
        // getServerResourceData path and casts the response, which is declared as
        // ServerResourceData.
        return (ServerResourceData)RmiHttpClient.builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getServerResourceData")
                .params(params)
                .responseClass(ServerResourceData.class)
                .withUserJWT(jwtAuthData)
                .build()
                .execute(ManagementException.class);
    }

}
