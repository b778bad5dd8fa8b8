/*
 * Fetches datasource and datasource-type data from a remote AcquisitionQueryRemote endpoint over
 * HTTP. Each query builds a fresh RmiHttpClient from the base URL and tenant held by
 * RmiHttpFacade, a path under EJB_URL_PREFIX, an optional body or query parameters, the expected
 * response type and the stored JWT. It then executes the client and returns the decoded result.
 * The JWT is state shared by every query and is set through setUserJWT.
 */
package com.soltevo.sanscreen.serverquery.acquisition.interfaces.remote;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.soltevo.sanscreen.serverquery.acquisition.interfaces.data.Datasource;
import com.soltevo.sanscreen.serverquery.acquisition.interfaces.data.DatasourceType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AcquisitionQueryRemoteEjbHttpClient extends RmiHttpFacade
{
    /**
     * Each query appends its own method name to this prefix, e.g. getDatasources calls
     * /compose/rest/ejb/AcquisitionQueryRemote/getDatasources.
     */
    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/AcquisitionQueryRemote";
    /**
     * Stays null until setUserJWT is called, and that null is what the queries then pass to
     * withUserJWT.
     */
    private String jwtAuthData = null;

    public AcquisitionQueryRemoteEjbHttpClient( String serverRemoteUrl, String tenantId )
    {
        super( serverRemoteUrl, tenantId );
    }

    /**
     * Returns this so the token can be set inline, e.g. new
     * AcquisitionQueryRemoteEjbHttpClient(url, tenant).setUserJWT(token).getAllDatasources(); only
     * queries made after the call see the new token.
     */
    public AcquisitionQueryRemoteEjbHttpClient setUserJWT( String jwtAuthData )
    {
        this.jwtAuthData = jwtAuthData;
        return this;
    }

    public Map<Long, Datasource> getAllDatasources()
    {
        // The anonymous TypeReference subclass keeps the Map<Long, Datasource> type arguments at
        // runtime, so the response is read as datasources keyed by id rather than as a raw map.
        return RmiHttpClient.<Map<Long, Datasource>>builder()
            .serverBaseURL( getServerBaseURL() )
            .tenantId( getTenantId() )
            .path( EJB_URL_PREFIX + "/getAllDatasources" )
            .responseType( new TypeReference<Map<Long, Datasource>>() {} )
            .withUserJWT( jwtAuthData )
            .build()
            .execute();
    }

    public Map<Long, Datasource> getDatasources( Set<Long> datasourceIds )
    {
        // The id set is sent as the request body; its element type is given separately because the
        // Long argument of a Set is erased at runtime.
        return RmiHttpClient.<Map<Long, Datasource>>builder()
            .serverBaseURL( getServerBaseURL() )
            .tenantId( getTenantId() )
            .path( EJB_URL_PREFIX + "/getDatasources" )
            .requestObject(
                datasourceIds,
                collectionType( Set.class, Long.class ) )
            .responseType( new TypeReference<Map<Long, Datasource>>() {} )
            .withUserJWT( jwtAuthData )
            .build()
            .execute();
    }

    public Map<Long, DatasourceType> getAllDatasourceTypes()
    {
        return RmiHttpClient.<Map<Long, DatasourceType>>builder()
            .serverBaseURL( getServerBaseURL() )
            .tenantId( getTenantId() )
            .path( EJB_URL_PREFIX + "/getAllDatasourceTypes" )
            .responseType( new TypeReference<Map<Long, DatasourceType>>() {} )
            .withUserJWT( jwtAuthData )
            .build()
            .execute();
    }

    public int getDatasourceCountByAcquisitionUnitId( Long auId )
    {
        // String.valueOf turns a null auId into the text "null" instead of failing, so the auId
        // parameter is always sent.
        HashMap<String, String> params = new HashMap<String, String>()
        {{  put("auId", String.valueOf(auId)); }};

        // The Integer result is unboxed to int on return, so a null response would throw
        // NullPointerException here.
        return RmiHttpClient.<Integer>builder()
            .serverBaseURL( getServerBaseURL() )
            .tenantId( getTenantId() )
            .path( EJB_URL_PREFIX + "/getDatasourceCountByAcquisitionUnitId" )
            .params( params )
            .responseClass( Integer.class )
            .withUserJWT(jwtAuthData)
            .build()
            .execute();
    }

    public List<Datasource> getDatasourcesByAcquisitionUnit( String name )
    {
        // A null name is stored as a null map value rather than being left out.
        HashMap<String, String> params = new HashMap<String, String>()
        {{  put("name", name); }};

        return RmiHttpClient.<List<Datasource>>builder()
            .serverBaseURL( getServerBaseURL() )
            .tenantId( getTenantId() )
            .path( EJB_URL_PREFIX + "/getDatasourcesByAcquisitionUnit" )
            .params( params )
            .responseType( new TypeReference<List<Datasource>>() {} )
            .withUserJWT( jwtAuthData )
            .build()
            .execute();
    }

}
