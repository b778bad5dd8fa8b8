/*
 * Offers the same operations as AcquisitionFacadeForClientSession, each forwarded as one HTTP
 * request to EJB_URL_PREFIX plus the method name. Lone scalar arguments go as string query
 * parameters, single objects go directly as the request object, and several mixed arguments are
 * first packed into a request wrapper. Results are decoded through responseClass, or through a
 * TypeReference when the type is generic. The tenant and base URL come from the superclass, and
 * the optional JWT is attached to every later call. Each execute call is given the checked
 * exception classes the method declares. Unlike the registry client, no request asks for non-ASCII
 * escaping.
 */
package com.seldania.sanscreen.acquisition.sessions;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.acquisition.aquisitionserverside.interfaces.data.AcquisitionServerException;
import com.soltevo.acquisition.aquisitionserverside.interfaces.data.DataSourceTestResult;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.seldania.sanscreen.server.dataobject.acquisition.AcquisitionUnitNew;
import com.seldania.sanscreen.server.dataobject.acquisition.DataSourceConfiguration;
import com.seldania.sanscreen.server.dataobject.acquisition.DataSourceTypeVendorModel;

import java.nio.file.Path;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AcquisitionFacadeForClientSessionEjbHttpClient extends RmiHttpFacade {
    /**
     * Combined with each method's name, e.g.
     * "/compose/rest/ejb/AcquisitionFacadeForClientSession/getDataSourceById".
     */
    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/AcquisitionFacadeForClientSession";

    /**
     * Read on every request, so setting it affects only calls made after it; while unset, null is
     * passed to withUserJWT.
     */
    private String jwtAuthData = null; // optional

    /**
     * Delegates to the two-argument constructor with a null tenant id.
     */
    @Deprecated
    public AcquisitionFacadeForClientSessionEjbHttpClient(String serverRemoteUrl) {
        this(serverRemoteUrl, null);
    }

    public AcquisitionFacadeForClientSessionEjbHttpClient(String serverRemoteUrl, String tenantId) {
        super(serverRemoteUrl, tenantId);
    }

    /**
     * Returns this so it can be chained after construction.
     */
    public AcquisitionFacadeForClientSessionEjbHttpClient setUserJWT(String jwtAuthData) {
        this.jwtAuthData = jwtAuthData;
        return this;
    }

    /**
     * The anonymous TypeReference subclass keeps the List element type, which erasure would
     * otherwise lose, so the elements decode as DataSourceTypeVendorModel.
     */
    public List<DataSourceTypeVendorModel> getAllDataSourceVendorModels() throws AcquisitionUnitException {

        return RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/getAllDataSourceVendorModels")
            .responseType(new TypeReference<List<DataSourceTypeVendorModel>>() {})
            .withUserJWT(jwtAuthData)
            .build()
            .execute(AcquisitionUnitException.class);

    }

    /**
     * Both declared exception classes are handed to execute, matching the throws clause.
     */
    public Collection<AcquisitionUnitNew> getAllAcquisitionUnit() throws AcquisitionUnitException, RemoteException {

        return RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/getAllAcquisitionUnit")
            .responseType(new TypeReference<Collection<AcquisitionUnitNew>>() {})
            .withUserJWT(jwtAuthData)
            .build()
            .execute(AcquisitionUnitException.class, RemoteException.class);

    }

    /**
     * The key "au_id" is used here and in the other unit methods even where the Java parameter is
     * named auId.
     */
    public AcquisitionUnitNew getAcquisitionUnit(long au_id) throws AcquisitionUnitException, RemoteException {

        // The anonymous HashMap subclass fills itself in its instance initializer and captures
        // au_id. The id becomes a decimal string, e.g. 42 becomes "42".
        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("au_id", String.valueOf(au_id));
            }
        };

        return RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/getAcquisitionUnit")
            .params(params)
            .responseClass(AcquisitionUnitNew.class)
            .withUserJWT(jwtAuthData)
            .build()
            .execute(AcquisitionUnitException.class, RemoteException.class);

    }

    /**
     * No response class is set, so whatever the server returns is ignored.
     */
    public void restartAcquisitionUnit(long au_id) throws AcquisitionUnitException {

        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("au_id", String.valueOf(au_id));
            }
        };

        RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/restartAcquisitionUnit")
            .params(params)
            .withUserJWT(jwtAuthData)
            .build()
            .execute(AcquisitionUnitException.class);

    }

    /**
     * The token is stored as given; a null token puts a null value under "token", which HashMap
     * allows.
     */
    public void regenerateAcquisitionUnitCertificate(long auId, String token) throws AcquisitionUnitException {

        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("au_id", String.valueOf(auId));
                put("token", token);
            }
        };

        RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/regenerateAcquisitionUnitCertificate")
            .params(params)
            .withUserJWT(jwtAuthData)
            .build()
            .execute(AcquisitionUnitException.class);

    }

    /**
     * The boxed unit id and the id set are sent together in one wrapper because they form a single
     * request body. A null auId is carried as is.
     */
    public void restartDatasources(Long auId, Set<Long> datasources) throws AcquisitionUnitException {

        final RestartDatasourcesRequestWrapper reqObj = new RestartDatasourcesRequestWrapper(auId, datasources);
        RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/restartDatasources")
            .requestObject(reqObj)
            .withUserJWT(jwtAuthData)
            .build()
            .execute(AcquisitionUnitException.class);

    }

    /**
     * The vendor model is sent as the request object without a wrapper, and the reply is decoded
     * as a DataSourceConfiguration.
     */
    public DataSourceConfiguration getNewDataSourceByType(DataSourceTypeVendorModel dataSourceTypeVendorModel) throws AcquisitionUnitException {

        return RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/getNewDataSourceByType")
            .requestObject(dataSourceTypeVendorModel)
            .responseClass(DataSourceConfiguration.class)
            .withUserJWT(jwtAuthData)
            .build()
            .execute(AcquisitionUnitException.class);

    }

    /**
     * The key "ds_id" matches the interface parameter name.
     */
    public DataSourceConfiguration getDataSourceById(long ds_id) throws AcquisitionUnitException {

        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("ds_id", String.valueOf(ds_id));
            }
        };

        return RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/getDataSourceById")
            .params(params)
            .responseClass(DataSourceConfiguration.class)
            .withUserJWT(jwtAuthData)
            .build()
            .execute(AcquisitionUnitException.class);

    }

    /**
     * The configuration is sent whole as the body, and any reply is ignored.
     */
    public void addNewDataSource(DataSourceConfiguration newDataSource) throws AcquisitionUnitException {

        RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/addNewDataSource")
            .requestObject(newDataSource)
            .withUserJWT(jwtAuthData)
            .build()
            .execute(AcquisitionUnitException.class);

    }

    /**
     * Same flow as addNewDataSource, but posted to the "/updateDataSource" path.
     */
    public void updateDataSource(DataSourceConfiguration updatedDataSource) throws AcquisitionUnitException {

        RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/updateDataSource")
            .requestObject(updatedDataSource)
            .withUserJWT(jwtAuthData)
            .build()
            .execute(AcquisitionUnitException.class);

    }

    /**
     * Package is fully qualified both here and in the TypeReference because the simple name would
     * otherwise resolve to the implicitly imported java.lang.Package.
     */
    public List<com.seldania.sanscreen.server.dataobject.acquisition.Package> getLicensedPackages(long dataSourceTypeId) throws AcquisitionUnitException {

        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("dataSourceTypeId", String.valueOf(dataSourceTypeId));
            }
        };

        return RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/getLicensedPackages")
            .params(params)
            .responseType(new TypeReference<List<com.seldania.sanscreen.server.dataobject.acquisition.Package>>() {})
            .withUserJWT(jwtAuthData)
            .build()
            .execute(AcquisitionUnitException.class);

    }

    /**
     * The configuration and timeout are packed into one wrapper, since they share a single body.
     * Failures map to DataSourceException, not the AcquisitionUnitException used by the unit
     * methods.
     */
    public List<DataSourceTestResult> testDataSource(DataSourceConfiguration dataSource, long timeout) throws DataSourceException {

        final TestDataSourceRequestWrapper reqObj = new TestDataSourceRequestWrapper(dataSource, timeout);

        return RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/testDataSource")
            .requestObject(reqObj)
            .responseType(new TypeReference<List<DataSourceTestResult>>() {})
            .withUserJWT(jwtAuthData)
            .build()
            .execute(DataSourceException.class);

    }

    /**
     * Both longs become string parameters, e.g. dataSourceID 7 and resumeTime 60000 give "7" and
     * "60000".
     */
    public void postponeDataSource(long dataSourceID, long resumeTime) throws DataSourceException {

        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("dataSourceID", String.valueOf(dataSourceID));
                put("resumeTime", String.valueOf(resumeTime));
            }
        };

        RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/postponeDataSource")
            .params(params)
            .withUserJWT(jwtAuthData)
            .build()
            .execute(DataSourceException.class);

    }

    /**
     * Sends only the id; no response class is set.
     */
    public void resumeDataSource(long dataSourceID) throws DataSourceException {

        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("dataSourceID", String.valueOf(dataSourceID));
            }
        };

        RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/resumeDataSource")
            .params(params)
            .withUserJWT(jwtAuthData)
            .build()
            .execute(DataSourceException.class);

    }

    /**
     * The map, flag and three strings are packed into one wrapper. The decoded Integer is cast and
     * then unboxed to int, so a null reply would throw NullPointerException.
     */
    public int bulkCredentialUpdate(Map<Long, Collection<String>> dsIdAndPackage, Boolean isCommunity, String newCommunity, String newUsername, String newPassword) throws AcquisitionServerException {

        final BulkCredentialUpdateRequestWrapper reqObj = new BulkCredentialUpdateRequestWrapper(dsIdAndPackage, isCommunity, newCommunity, newUsername, newPassword);
        return (Integer) RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/bulkCredentialUpdate")
            .requestObject(reqObj)
            .responseClass(Integer.class)
            .withUserJWT(jwtAuthData)
            .build()
            .execute(AcquisitionServerException.class);

    }

    /**
     * The Path object itself is the request object, with no wrapper or parameter conversion.
     */
    public void updateDevicePasswords(Path newVaultDir) throws AcquisitionServerException {

        RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/updateDevicePasswords")
            .requestObject(newVaultDir)
            .withUserJWT(jwtAuthData)
            .build()
            .execute(AcquisitionServerException.class);

    }

}
