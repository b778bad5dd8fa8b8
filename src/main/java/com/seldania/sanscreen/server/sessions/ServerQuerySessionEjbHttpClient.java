/*
 * Client facade for ServerQuerySession with a single call. query bundles its name, requested date,
 * current Context and parameter map into a QueryRequestWrapper, posts it, and decodes a Response.
 * Failures surface as QueryException.
 */
package com.seldania.sanscreen.server.sessions;

import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.seldania.sanscreen.query.QueryException;
import com.seldania.sanscreen.server.dataobject.Context;
import com.seldania.sanscreen.server.dataobject.Response;

import java.util.Date;
import java.util.Map;

/**
 * HTTP Client facade for {@link ServerQuerySession} EJB
 */
public class ServerQuerySessionEjbHttpClient extends RmiHttpFacade {

    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/ServerQuerySession";
    /**
     * Null until setUserJWT is called. It is read on each request.
     */
    private String jwtAuthData = null;

    public ServerQuerySessionEjbHttpClient(String serverRemoteUrl, String tenantId) {
        super(serverRemoteUrl, tenantId);
    }

    /**
     * Returns this for chaining.
     */
    @SuppressWarnings("unused")
    public ServerQuerySessionEjbHttpClient setUserJWT(String jwtAuthData) {
        this.jwtAuthData = jwtAuthData;
        return this;
    }

    /**
     * All four arguments travel in one body because the request carries a single object. None of
     * them is checked for null before sending.
     */
    @SuppressWarnings("unused")
    public Response query(String name, Date requestedContext, Context currentContext, Map<String, String> parameters)
            throws QueryException {
        QueryRequestWrapper reqObj = new QueryRequestWrapper(name, requestedContext, currentContext, parameters);
        return RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/query")
            .requestObject(reqObj)
            .responseClass(Response.class)
            .withUserJWT(jwtAuthData)
            .build()
            .execute(QueryException.class);
    }

}
