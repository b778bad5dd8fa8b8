/*
 * Exposes the remote acquisition-unit and data-source operations as plain Java methods, each
 * turned into one HTTP request under a shared URL prefix. Every method builds a fresh
 * RmiHttpClient from the base URL and tenant held by RmiHttpFacade, plus the token stored by
 * setUserJWT. The token must therefore be set before any call that needs it, and a later
 * setUserJWT changes every call made after it. A scalar argument travels as a string parameter,
 * and a compound argument travels as one request object, sometimes a wrapper that bundles several
 * arguments. The response type and the exception classes passed to execute follow each method's
 * signature.
 */
package com.seldania.sanscreen.acquisition.sessions;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;

/**
 * HTTP REST client for EJB com.seldania.sanscreen.acquisition.sessions.AcquisitionFacadeForClientSession
 *
 */
public class AcquisitionFacadeForClientSessionEjbHttpClient extends RmiHttpFacade
{
    /**
     * Each endpoint path is this prefix plus a slash and the method's own name. For example,
     * getAcquisitionUnit posts to
     * /compose/rest/ejb/AcquisitionFacadeForClientSession/getAcquisitionUnit, so renaming a path
     * string breaks the link to the server.
     */
    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/AcquisitionFacadeForClientSession";

    /**
     * Starts as null, so any request made before setUserJWT hands a null token to withUserJWT. One
     * value is shared by every method of an instance, and none of them resets it.
     */
    private String jwtAuthData = null;

    /**
     * Instantiates a new Acquisition facade for client session ejb http client
     *
     * @param serverRemoteUrl the server remote url prefix
     * @deprecated replaced with
     * {@link #AcquisitionFacadeForClientSessionEjbHttpClient(java.lang.String, java.lang.String)}
     */
    @Deprecated
    public AcquisitionFacadeForClientSessionEjbHttpClient(String serverRemoteUrl)
    {
        // Delegates with a null tenant id; the server URL is the only thing this form takes.
        this(serverRemoteUrl, null);
    }

    /**
     * Instantiates a new Acquisition facade for client session ejb http client
     *
     * @param serverRemoteUrl the server remote url prefix
     */
    public AcquisitionFacadeForClientSessionEjbHttpClient(String serverRemoteUrl, String tenantId)
    {
        // Both values go to RmiHttpFacade, and every request reads them back through
        // getServerBaseURL and getTenantId.
        super(serverRemoteUrl, tenantId);
    }

    /**
     * Sets user jwt.
     *
     * @param jwtAuthData the jwt auth data
     * @return this instance of http client
     */
    public AcquisitionFacadeForClientSessionEjbHttpClient setUserJWT(String jwtAuthData)
    {
        // Returns this so the token can be chained onto construction, as in new client(url,
        // tenant).setUserJWT(token).getAllAcquisitionUnit().
        this.jwtAuthData = jwtAuthData;
        return this;
    }

    /**
     * Takes no arguments, so the request carries neither params nor a request object. The
     * anonymous TypeReference keeps the element type of List<DataSourceTypeVendorModel>, which a
     * plain class literal would lose to erasure.
     */
    public java.util.List<com.seldania.sanscreen.server.dataobject.acquisition.DataSourceTypeVendorModel> getAllDataSourceVendorModels ( ) 
    throws com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException
    {
        return		
        RmiHttpClient.builder()
            .serverBaseURL ( getServerBaseURL () )
            .tenantId ( getTenantId () )
            .path (EJB_URL_PREFIX + "/getAllDataSourceVendorModels")
            
            .responseType ( new TypeReference<java.util.List<com.seldania.sanscreen.server.dataobject.acquisition.DataSourceTypeVendorModel>> () {} )

            .withUserJWT ( jwtAuthData )

            .build ()
            .execute ( com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException.class );
    }

    /**
     * The two exception classes handed to execute mirror the throws clause, so the call can
     * surface either AcquisitionUnitException or RemoteException.
     */
    public java.util.Collection<com.seldania.sanscreen.server.dataobject.acquisition.AcquisitionUnitNew> getAllAcquisitionUnit ( ) 
    throws com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException, java.rmi.RemoteException
    {
        return		
        RmiHttpClient.builder()
            .serverBaseURL ( getServerBaseURL () )
            .tenantId ( getTenantId () )
            .path (EJB_URL_PREFIX + "/getAllAcquisitionUnit")
            
            .responseType ( new TypeReference<java.util.Collection<com.seldania.sanscreen.server.dataobject.acquisition.AcquisitionUnitNew>> () {} )

            .withUserJWT ( jwtAuthData )

            .build ()
            .execute ( com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException.class,java.rmi.RemoteException.class );
    }

    public com.seldania.sanscreen.server.dataobject.acquisition.AcquisitionUnitNew getAcquisitionUnit ( long au_id) 
    throws com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException, java.rmi.RemoteException
    {
        // The id is sent as decimal text under the key au_id; for example, 42 becomes "42". The
        // server reads it by this key, not by the Java parameter name.
        java.util.Map<java.lang.String, java.lang.String> params = new java.util.HashMap<> ();
        params.put ("au_id", String.valueOf ( au_id));
        
        // The result is a single non-generic object, so a class literal given to responseClass is
        // enough, unlike the list-returning methods that need a TypeReference.
        return		
        RmiHttpClient.builder()
            .serverBaseURL ( getServerBaseURL () )
            .tenantId ( getTenantId () )
            .path (EJB_URL_PREFIX + "/getAcquisitionUnit")
            .params ( params )
            .responseClass ( com.seldania.sanscreen.server.dataobject.acquisition.AcquisitionUnitNew.class )

            .withUserJWT ( jwtAuthData )

            .build ()
            .execute ( com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException.class,java.rmi.RemoteException.class );
    }

    /**
     * No response type is set and the value of execute is discarded. Success is signalled only by
     * the absence of an AcquisitionUnitException.
     */
    public void restartAcquisitionUnit ( long au_id) 
    throws com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException
    {
        java.util.Map<java.lang.String, java.lang.String> params = new java.util.HashMap<> ();
        params.put ("au_id", String.valueOf ( au_id));
        
        RmiHttpClient.builder()
            .serverBaseURL ( getServerBaseURL () )
            .tenantId ( getTenantId () )
            .path (EJB_URL_PREFIX + "/restartAcquisitionUnit")
            .params ( params )

            .withUserJWT ( jwtAuthData )

            .build ()
            .execute ( com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException.class );
    }

    public void regenerateAcquisitionUnitCertificate ( long auId, java.lang.String token) 
    throws com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException
    {
        java.util.Map<java.lang.String, java.lang.String> params = new java.util.HashMap<> ();
        // The key stays au_id even though the Java argument is named auId; only the key has to
        // match what the endpoint expects.
        params.put ("au_id", String.valueOf ( auId));
// The token is stored as given, so a null token becomes a null map value rather than being left
// out.
params.put ("token",  token);
        
        RmiHttpClient.builder()
            .serverBaseURL ( getServerBaseURL () )
            .tenantId ( getTenantId () )
            .path (EJB_URL_PREFIX + "/regenerateAcquisitionUnitCertificate")
            .params ( params )

            .withUserJWT ( jwtAuthData )

            .build ()
            .execute ( com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException.class );
    }

    public void restartDatasources ( java.lang.Long auId , java.util.Set<java.lang.Long> datasources) 
    throws com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException
    {
        // The id and the set of data sources are bundled into one RestartDatasources object and
        // sent as the request body, because a set cannot travel as a single string parameter.
        com.soltevo.ci.acquisitionserverside.interfaces.AcquisitionServerWrapper.RestartDatasources
                reqObj = new com.soltevo.ci.acquisitionserverside.interfaces.AcquisitionServerWrapper.RestartDatasources ( auId , datasources);
        RmiHttpClient.builder()
            .serverBaseURL ( getServerBaseURL () )
            .tenantId ( getTenantId () )
            .path (EJB_URL_PREFIX + "/restartDatasources")
            .requestObject (reqObj)
            .withUserJWT ( jwtAuthData )

            .build ()
            .execute ( com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException.class );
    }

    /**
     * A compound argument is passed directly as the request object, with no wrapper, since it is
     * the only argument.
     */
    public com.seldania.sanscreen.server.dataobject.acquisition.DataSourceConfiguration getNewDataSourceByType ( com.seldania.sanscreen.server.dataobject.acquisition.DataSourceTypeVendorModel dataSourceTypeVendorModel) 
    throws com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException
    {
        
        return		
        RmiHttpClient.builder()
            .serverBaseURL ( getServerBaseURL () )
            .tenantId ( getTenantId () )
            .path (EJB_URL_PREFIX + "/getNewDataSourceByType")
            .requestObject (dataSourceTypeVendorModel)
            .responseClass ( com.seldania.sanscreen.server.dataobject.acquisition.DataSourceConfiguration.class )

            .withUserJWT ( jwtAuthData )

            .build ()
            .execute ( com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException.class );
    }

    public com.seldania.sanscreen.server.dataobject.acquisition.DataSourceConfiguration getDataSourceById ( long ds_id) 
    throws com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException
    {
        java.util.Map<java.lang.String, java.lang.String> params = new java.util.HashMap<> ();
        // The key ds_id must match the endpoint's parameter name; the id is sent as its decimal
        // text.
        params.put ("ds_id", String.valueOf ( ds_id));
        
        return		
        RmiHttpClient.builder()
            .serverBaseURL ( getServerBaseURL () )
            .tenantId ( getTenantId () )
            .path (EJB_URL_PREFIX + "/getDataSourceById")
            .params ( params )
            .responseClass ( com.seldania.sanscreen.server.dataobject.acquisition.DataSourceConfiguration.class )

            .withUserJWT ( jwtAuthData )

            .build ()
            .execute ( com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException.class );
    }

    /**
     * The whole configuration object is the request body; nothing is returned, so a failure shows
     * up only as AcquisitionUnitException.
     */
    public void addNewDataSource ( com.seldania.sanscreen.server.dataobject.acquisition.DataSourceConfiguration newDataSource) 
    throws com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException
    {
        RmiHttpClient.builder()
            .serverBaseURL ( getServerBaseURL () )
            .tenantId ( getTenantId () )
            .path (EJB_URL_PREFIX + "/addNewDataSource")
            .requestObject (newDataSource)
            .withUserJWT ( jwtAuthData )

            .build ()
            .execute ( com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException.class );
    }

    /**
     * Differs from addNewDataSource only in its path, so which operation runs depends on the
     * endpoint name alone.
     */
    public void updateDataSource ( com.seldania.sanscreen.server.dataobject.acquisition.DataSourceConfiguration updatedDataSource) 
    throws com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException
    {
        RmiHttpClient.builder()
            .serverBaseURL ( getServerBaseURL () )
            .tenantId ( getTenantId () )
            .path (EJB_URL_PREFIX + "/updateDataSource")
            .requestObject (updatedDataSource)
            .withUserJWT ( jwtAuthData )

            .build ()
            .execute ( com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException.class );
    }

    /**
     * The type id is sent as a string parameter, and the TypeReference lets the List<Package>
     * response keep its element type.
     */
    public java.util.List<com.seldania.sanscreen.server.dataobject.acquisition.Package> getLicensedPackages ( long dataSourceTypeId) 
    throws com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException
    {
        java.util.Map<java.lang.String, java.lang.String> params = new java.util.HashMap<> ();
        params.put ("dataSourceTypeId", String.valueOf ( dataSourceTypeId));
        
        return		
        RmiHttpClient.builder()
            .serverBaseURL ( getServerBaseURL () )
            .tenantId ( getTenantId () )
            .path (EJB_URL_PREFIX + "/getLicensedPackages")
            .params ( params )
            .responseType ( new TypeReference<java.util.List<com.seldania.sanscreen.server.dataobject.acquisition.Package>> () {} )

            .withUserJWT ( jwtAuthData )

            .build ()
            .execute ( com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException.class );
    }

    /**
     * Declares DataSourceException rather than AcquisitionUnitException, and execute is given that
     * class. The configuration and the timeout are wrapped together in TestDataSource so they
     * travel as one request body.
     */
    public java.util.List<com.soltevo.acquisition.aquisitionserverside.interfaces.data.DataSourceTestResult> testDataSource ( com.seldania.sanscreen.server.dataobject.acquisition.DataSourceConfiguration dataSource , long timeout) 
    throws com.seldania.sanscreen.acquisition.sessions.DataSourceException
    {
        com.seldania.sanscreen.acquisition.sessions.AcquisitionFacadeWrapper.TestDataSource
                reqObj = new com.seldania.sanscreen.acquisition.sessions.AcquisitionFacadeWrapper.TestDataSource ( dataSource , timeout);
        return		
        RmiHttpClient.builder()
            .serverBaseURL ( getServerBaseURL () )
            .tenantId ( getTenantId () )
            .path (EJB_URL_PREFIX + "/testDataSource")
            .requestObject (reqObj)
            .responseType ( new TypeReference<java.util.List<com.soltevo.acquisition.aquisitionserverside.interfaces.data.DataSourceTestResult>> () {} )

            .withUserJWT ( jwtAuthData )

            .build ()
            .execute ( com.seldania.sanscreen.acquisition.sessions.DataSourceException.class );
    }

    public void postponeDataSource ( long dataSourceID , long resumeTime) 
    throws com.seldania.sanscreen.acquisition.sessions.DataSourceException
    {
        java.util.Map<java.lang.String, java.lang.String> params = new java.util.HashMap<> ();
        // Both longs go into one HashMap, which keeps no order, so the endpoint must read
        // dataSourceID and resumeTime by key.
        params.put ("dataSourceID", String.valueOf ( dataSourceID));
params.put ("resumeTime", String.valueOf ( resumeTime));
        
        RmiHttpClient.builder()
            .serverBaseURL ( getServerBaseURL () )
            .tenantId ( getTenantId () )
            .path (EJB_URL_PREFIX + "/postponeDataSource")
            .params ( params )

            .withUserJWT ( jwtAuthData )

            .build ()
            .execute ( com.seldania.sanscreen.acquisition.sessions.DataSourceException.class );
    }

    public void resumeDataSource ( long dataSourceID) 
    throws com.seldania.sanscreen.acquisition.sessions.DataSourceException
    {
        java.util.Map<java.lang.String, java.lang.String> params = new java.util.HashMap<> ();
        // Sends only the id; it is the counterpart of postponeDataSource and uses the same
        // dataSourceID key.
        params.put ("dataSourceID", String.valueOf ( dataSourceID));
        
        RmiHttpClient.builder()
            .serverBaseURL ( getServerBaseURL () )
            .tenantId ( getTenantId () )
            .path (EJB_URL_PREFIX + "/resumeDataSource")
            .params ( params )

            .withUserJWT ( jwtAuthData )

            .build ()
            .execute ( com.seldania.sanscreen.acquisition.sessions.DataSourceException.class );
    }

    /**
     * The five arguments, including the map from data-source id to package names, are bundled into
     * one BulkCredentialUpdate request object.
     */
    public int bulkCredentialUpdate ( java.util.Map<java.lang.Long, java.util.Collection<java.lang.String>> dsIdAndPackage , java.lang.Boolean isCommunity , java.lang.String newCommunity , java.lang.String newUsername , java.lang.String newPassword) 
    throws com.soltevo.acquisition.aquisitionserverside.interfaces.data.AcquisitionServerException
    {
        com.soltevo.ci.acquisitionserverside.interfaces.AcquisitionServerWrapper.BulkCredentialUpdate
                reqObj = new com.soltevo.ci.acquisitionserverside.interfaces.AcquisitionServerWrapper.BulkCredentialUpdate ( dsIdAndPackage , isCommunity , newCommunity , newUsername , newPassword);
        // The Integer result is cast and then auto-unboxed to int, so a null response would throw
        // NullPointerException here.
        return		
        ((Integer)
        RmiHttpClient.builder()
            .serverBaseURL ( getServerBaseURL () )
            .tenantId ( getTenantId () )
            .path (EJB_URL_PREFIX + "/bulkCredentialUpdate")
            .requestObject (reqObj)
            .responseClass ( Integer.class )

            .withUserJWT ( jwtAuthData )

            .build ()
            .execute ( com.soltevo.acquisition.aquisitionserverside.interfaces.data.AcquisitionServerException.class ));
    }

    /**
     * The Path itself is the request object; no wrapper or parameter map is built.
     */
    public void updateDevicePasswords ( java.nio.file.Path newVaultDir) 
    throws com.soltevo.acquisition.aquisitionserverside.interfaces.data.AcquisitionServerException
    {
        RmiHttpClient.builder()
            .serverBaseURL ( getServerBaseURL () )
            .tenantId ( getTenantId () )
            .path (EJB_URL_PREFIX + "/updateDevicePasswords")
            .requestObject (newVaultDir)
            .withUserJWT ( jwtAuthData )

            .build ()
            .execute ( com.soltevo.acquisition.aquisitionserverside.interfaces.data.AcquisitionServerException.class );
    }

}
