/*
 * Fetches cluster and node information from the remote SearchAdminRemote paths for one server URL
 * and tenant, reporting failures as SearchInterfaceException. Each method builds a fresh client,
 * attaches the token last given to setUserJWT, and executes it at once. No read-timeout override
 * is set here.
 */
package com.soltevo.sanscreen.search.interfaces.remote;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.oci.es.admin.data.ElasticClusterInfo;
import com.soltevo.oci.es.admin.data.ElasticNodeInfo;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.soltevo.sanscreen.search.interfaces.data.SearchInterfaceException;

import java.util.List;

public class SearchAdminRemoteEjbHttpClient extends RmiHttpFacade {

    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/SearchAdminRemote";

    private String jwtAuthData = null;

    public SearchAdminRemoteEjbHttpClient(String serverRemoteUrl, String tenantId) {
        super(serverRemoteUrl, tenantId);
     }
    
    /**
     * Returns this so the token can be set while chaining, e.g. new
     * SearchAdminRemoteEjbHttpClient(url, tenant).setUserJWT(token).getClusterInfo(); until this
     * is called, null is passed to withUserJWT.
     */
    public SearchAdminRemoteEjbHttpClient setUserJWT(String jwtAuthData) {
    	this.jwtAuthData =  jwtAuthData; return this;
    }

    
    public ElasticClusterInfo getClusterInfo() throws SearchInterfaceException {
        return RmiHttpClient.<ElasticClusterInfo>builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getClusterInfo")
                .responseClass(ElasticClusterInfo.class)
                .withUserJWT(jwtAuthData)
                .build()
                .execute(SearchInterfaceException.class);
    }

    public List<ElasticNodeInfo> getNodesInfo() throws SearchInterfaceException {
        // A class literal cannot express List<ElasticNodeInfo>, so an anonymous Jackson
        // TypeReference subclass carries the full generic type and the reply is read as a list of
        // ElasticNodeInfo.
        return RmiHttpClient.<List<ElasticNodeInfo>>builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getNodesInfo")
                .responseType(new TypeReference<List<ElasticNodeInfo>>() {})
                .withUserJWT(jwtAuthData)
                .build()
                .execute(SearchInterfaceException.class);    
    }
    
}
