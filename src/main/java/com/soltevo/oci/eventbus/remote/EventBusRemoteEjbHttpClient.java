/*
 * Forwards event-bus calls over HTTP. Each method builds a fresh RmiHttpClient request under the
 * EventBusRemote path prefix, using the base URL and tenant from RmiHttpFacade and the JWT that
 * setUserJWT last stored (null if never set). Both operations pass EventBusException.class to
 * execute, which is the checked exception each of them declares.
 */
package com.soltevo.oci.eventbus.remote;

import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;

public class EventBusRemoteEjbHttpClient extends RmiHttpFacade {
    
    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/EventBusRemote";

    private String jwtAuthData = null;

    /**
     * Construct EventBusRemote client.
     *
     * @param serverRemoteUrl remote server URL
     * @param tenantId tenant id
     */
    public EventBusRemoteEjbHttpClient(String serverRemoteUrl, String tenantId) {
        super(serverRemoteUrl, tenantId);
    }

    /**
     * Returns this so the token can be set inline before reset or post.
     */
    public EventBusRemoteEjbHttpClient setUserJWT(String jwtAuthData) {
        this.jwtAuthData = jwtAuthData;
        return this;
    }

    public void reset() throws EventBusException {
        RmiHttpClient.builder().serverBaseURL(this.getServerBaseURL()).tenantId(this.getTenantId())
            .path(EJB_URL_PREFIX + "/reset")
            .withUserJWT(jwtAuthData).build()
            .execute(EventBusException.class);
    }

    public boolean post(Object event) throws EventBusException {
        // The event is sent as the request body and the response is read as a Boolean. Unboxing it
        // for the boolean return means a null response would throw NullPointerException.
        return (Boolean) RmiHttpClient.builder().serverBaseURL(this.getServerBaseURL()).tenantId(this.getTenantId())
            .path(EJB_URL_PREFIX + "/post")
            .requestObject(event)
            .responseClass(Boolean.class)
            .withUserJWT(jwtAuthData).build()
            .execute(EventBusException.class);
    }

}
