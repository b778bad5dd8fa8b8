/*
 * Sends node-management calls to a remote service over HTTP, one request per method. Each method
 * builds a fresh RmiHttpClient from the inherited server base URL and tenant id, a path made of
 * the fixed prefix plus the operation name, optional string parameters and the JWT held by this
 * instance. setUserJWT only stores a token that later calls read, so it must run before the
 * requests that should carry it; until then null is passed. The instance keeps no other state
 * between calls.
 */
package com.soltevo.oci.performance.analytics.prelert;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"unused","deprecation"})
public class PrelertNodeRemoteEjbHttpClient extends RmiHttpFacade {

    // Each operation appends "/" and its name to this prefix, e.g.
    // "/compose/rest/ejb/PrelertNodeRemote/addNode".
    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/PrelertNodeRemote";

    // Null until setUserJWT is called; handed unchanged to every request built afterwards.
    private String jwtAuthData = null;

    public PrelertNodeRemoteEjbHttpClient(String serverRemoteUrl, String tenantId) {
        super(serverRemoteUrl, tenantId);
    }

    // Replaces any earlier token and returns this, so it can be chained straight after the
    // constructor.
    public PrelertNodeRemoteEjbHttpClient setUserJWT(final String jwtAuthData) {
        this.jwtAuthData = jwtAuthData;
        return this;
    }

    public void addNode(String version, String apiVersion, String name, String address) throws Exception {
        // Double-brace initialization creates an anonymous HashMap subclass; any argument may be
        // null and is stored as a null value under its key.
        final HashMap<String, String> params = new HashMap<String, String>() {{
            put("version", version);
            put("apiVersion", apiVersion);
            put("name", name);
            put("address", address);
        }};          
        RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/addNode")
            .params(params) 
            .withUserJWT(this.jwtAuthData)   
            .build()
            .execute(Exception.class);
    }

    public void removeNode(String address) throws Exception {
        final HashMap<String, String> params = new HashMap<String, String>() {{
            put("address", address);
        }};          
        RmiHttpClient.builder()
		    .serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/removeNode")
			.params(params) 
            .withUserJWT(this.jwtAuthData)   
			.build()
			.execute(Exception.class);
    }

    // The Boolean response is unboxed into the primitive return type, so a null response would
    // throw NullPointerException here.
    public boolean hasNodes() throws Exception {
        return RmiHttpClient.builder()
		    .serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/hasNodes")
 			.responseClass(Boolean.class)
            .withUserJWT(this.jwtAuthData)
			.build()
			.execute(Exception.class);
    }

    // The anonymous TypeReference keeps the generic type Map<String, Boolean> at runtime, which a
    // plain class literal such as the Boolean.class used elsewhere cannot express.
    public Map<String, Boolean> getNodesStatus() throws Exception {
        return RmiHttpClient.builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/getNodesStatus")
			.responseType(new TypeReference<Map<String, Boolean>>() {})
            .withUserJWT(this.jwtAuthData)
			.build()
			.execute(Exception.class);
    }
    
    // Same request as removeNode with a different path, but it reads a single Boolean that is
    // unboxed like in hasNodes.
    public boolean getNodeStatus(String address) throws Exception {
        final HashMap<String, String> params = new HashMap<String, String>() {{
            put("address", address);
        }};          
        return RmiHttpClient.builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/getNodeStatus")
			.params(params)
			.responseClass(Boolean.class)
            .withUserJWT(this.jwtAuthData)
			.build()
			.execute(Exception.class);
    }

}
