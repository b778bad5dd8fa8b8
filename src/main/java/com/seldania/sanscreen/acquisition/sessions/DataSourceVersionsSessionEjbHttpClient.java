package com.seldania.sanscreen.acquisition.sessions;

import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;

/**
 * HTTP REST client for EJB com.seldania.sanscreen.acquisition.sessions.DataSourceVersionsSession
 *
 */
public class DataSourceVersionsSessionEjbHttpClient extends RmiHttpFacade
{
    /**
     * Endpoint paths are this prefix plus "/" and the method name, as in
     * "/compose/rest/ejb/DataSourceVersionsSession/getDataSourceVersions".
     */
    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/DataSourceVersionsSession";

    private String jwtAuthData = null;

    /**
     * Instantiates a new Data source versions session ejb http client
     *
     * @param serverRemoteUrl the server remote url prefix
     * @param tenantId the tenant id
     */
    public DataSourceVersionsSessionEjbHttpClient(String serverRemoteUrl, String tenantId)
    {
        super(serverRemoteUrl, tenantId);
    }

    /**
     * Sets user jwt.
     *
     * @param jwtAuthData the jwt auth data
     * @return this instance of http client
     */
    public DataSourceVersionsSessionEjbHttpClient setUserJWT(String jwtAuthData)
    {
        this.jwtAuthData = jwtAuthData;
        return this;
    }

    public com.seldania.sanscreen.server.dataobject.acquisition.DataSourceVersion[] getDataSourceVersions ( ) 
    throws java.rmi.RemoteException
    {
        // The array class is passed as the response type, so the elements deserialize as
        // DataSourceVersion without a TypeReference. The cast narrows the result of execute to
        // that array.
        return		
        ((com.seldania.sanscreen.server.dataobject.acquisition.DataSourceVersion[])
        RmiHttpClient.builder()
            .serverBaseURL ( getServerBaseURL () )
            .tenantId ( getTenantId () )
            .path (EJB_URL_PREFIX + "/getDataSourceVersions")
            .responseClass ( com.seldania.sanscreen.server.dataobject.acquisition.DataSourceVersion[].class )

            .withUserJWT ( jwtAuthData )

            .build ()
            .execute ( java.rmi.RemoteException.class ));
    }

}
