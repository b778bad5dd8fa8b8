/*
 * Sends batch writes of application data and application-to-object relationships to the server
 * over HTTP, with methods of the same names and parameters as ApplicationBatchRemote. Each call
 * builds a new RmiHttpClient from the facade's base URL and tenant, the endpoint path, the array
 * as the request body and the stored JWT. It then executes the client inside try-with-resources,
 * so the client is closed even when the call throws. setUserJWT should be called before any
 * request, since the token is read when each client is built.
 */
package com.soltevo.sanscreen.server.product.shared.application.interfaces.remote;

import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.soltevo.sanscreen.server.product.shared.application.interfaces.data.ApplicationSetData;
import com.soltevo.sanscreen.server.product.shared.application.interfaces.data.ApplicationToObjectRelationship;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;

public class ApplicationBatchRemoteEjbHttpClient extends RmiHttpFacade {

    /**
     * Each endpoint path is this prefix plus the method name, for example
     * /compose/rest/ejb/ApplicationBatchRemote/setApplications.
     */
    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/ApplicationBatchRemote";
    /**
     * One token per instance, attached to every later request; it is null until setUserJWT runs,
     * and a new value applies to all calls made afterwards on this object.
     */
    private String jwtAuthData;

    public ApplicationBatchRemoteEjbHttpClient(String serverRemoteUrl, String tenantId) {
        super(serverRemoteUrl, tenantId);
    }

    /**
     * Returns this so the token can be set in the same expression that constructs the client.
     */
    public ApplicationBatchRemoteEjbHttpClient setUserJWT(String jwtAuthData) {
        this.jwtAuthData = jwtAuthData;
        return this;
    }

    public void setApplications(ApplicationSetData[] applications)
            throws ServerInterfaceException {
        try (RmiHttpClient<?> rmiHttpClient =
                     RmiHttpClient.builder()
                             .serverBaseURL(getServerBaseURL())
                             .tenantId(getTenantId())
                             .path(EJB_URL_PREFIX + "/setApplications")
                             .requestObject(applications)
                             .withUserJWT(jwtAuthData)
                             .overrideReadTimeoutAndDoNotCreateShutdownHook(60) // 60 seconds read timeout
                             .build()) {
            rmiHttpClient.execute(ServerInterfaceException.class);
        }
    }

    public void setApplicationRelationships(ApplicationToObjectRelationship[] relationships)
            throws ServerInterfaceException {
        try (RmiHttpClient<?> rmiHttpClient =
                     RmiHttpClient.builder()
                             .serverBaseURL(getServerBaseURL())
                             .tenantId(getTenantId())
                             .path(EJB_URL_PREFIX + "/setApplicationRelationships")
                             .requestObject(relationships)
                             .withUserJWT(jwtAuthData)
                             .overrideReadTimeoutAndDoNotCreateShutdownHook(60) // 60 seconds read timeout
                             .build()) {
            rmiHttpClient.execute(ServerInterfaceException.class);
        }
    }
}
