/*
 * Implements every method of CollectorServiceApi by throwing UnsupportedOperationException, so it
 * holds no state and no call returns a value or reaches a service. The arguments are never read,
 * and calls in any order give the same result. Declared checked exceptions such as
 * RequestException are never raised: only the unchecked UnsupportedOperationException leaves any
 * method, and a catch block for RequestException alone will not stop it.
 */
package com.soltevo.ci.sharedclients.collector.v1.util;

import com.soltevo.acquisition.aquisitionserverside.interfaces.data.DataSourceAttribute;
import com.soltevo.ci.collector.domain.datasource.response.DataSourceResponse;
import com.soltevo.ci.sharedclients.collector.v1.CollectorServiceApi;
import com.soltevo.ci.sharedclients.collector.v1.model.ApiDsType;
import com.soltevo.ci.sharedclients.collector.v1.model.ApiFeatureValue;
import com.soltevo.ci.sharedclients.collector.v1.model.BulkUploadHistory;
import com.soltevo.ci.sharedclients.collector.v1.model.PatchHistory;
import com.soltevo.ci.sharedlibs.http.RequestException;
import com.seldania.sanscreen.acquisition.framework.datasource.domain.DataSourceAudit;
import com.seldania.sanscreen.server.interfaces.data.inventory.InternalVolume;
import com.seldania.sanscreen.server.interfaces.data.inventory.Port;
import com.seldania.sanscreen.server.interfaces.data.inventory.Volume;
import com.seldania.sanscreen.server.interfaces.data.inventory.VolumeMap;
import com.seldania.sanscreen.server.interfaces.data.inventory.VolumeMask;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Has no fields and no explicit constructor, so all instances behave identically and hold nothing
 * that could differ between threads.
 */
public class CollectorServiceStub implements CollectorServiceApi {

    @Override
    public ApiFeatureValue getFeatureValue(String featureId) {
        // Uses the no-argument constructor, so getMessage() on the thrown exception returns null.
        throw new UnsupportedOperationException();
    }

    @Override
    public ApiDsType[] getDataSourceTypes() {
        // Callers get no empty array in place of a result; the exception takes the place of the
        // return value.
        throw new UnsupportedOperationException();
    }

    @Override
    public String[] getLicensedPackages(long dsTypeId, long vendorModelId) {
        // Neither id is checked, so zero or negative values fail the same way as any other.
        throw new UnsupportedOperationException();
    }

    @Override
    public BulkUploadHistory getCurrentDataSourcesWarVersion() {
        throw new UnsupportedOperationException();
    }

    @Override
    public PatchHistory[] getAllActivePatchesByTenantId(String tenantId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getExtendedMetaDataVersion() {
        throw new UnsupportedOperationException();
    }

    /**
     * This method is used to get the sanscreen version.
     *
     * @return Sanscreen version
     */
    @Override
    public String getSanscreenDbVersion() {
        // The documented version string is never produced; the throw happens before any lookup.
        throw new UnsupportedOperationException();
    }

    /**
     * This method is used to get the encrypted data source attributes of an AU.
     *
     * @param auId               Acquisition unit id for which datasource credentials need to be fetched.
     * @param encodedPublicKey   X509 Encoded Public Key.
     */
    @Override
    public Map<Long, Map<String, DataSourceAttribute>> getEncryptedDataSourceAttributes(long auId, byte[] encodedPublicKey) {
        // The public key bytes are not parsed, so a null or malformed key still ends in
        // UnsupportedOperationException rather than a key error.
        throw new UnsupportedOperationException();
    }

    /**
     *
     * @param auId               Acquisition unit id for which datasource credentials need to be fetched.
     * @param encodedPublicKey   X509 Encoded Public Key.
     * @param datasourceIdToAttributes datasource credentials to re-key.
     */
    @Override
    public boolean updateReKeyedDataSourceAttributes(long auId, byte[] encodedPublicKey, Map<Long, Map<String, DataSourceAttribute>> datasourceIdToAttributes) {
        // Nothing is stored and false is never returned; the attribute map passed in is left
        // untouched.
        throw new UnsupportedOperationException();
    }

    @Override
    public void retireExpiredOriginators() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getStorageIp(String storageIp) throws RequestException {
        // RequestException is declared but never thrown here, so a handler that catches only
        // RequestException lets this exception propagate.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setStorageIp(String storageId, String storageIp) throws RequestException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Map<String, String> getVolumeIdentifierToNameMap(String storageId) throws RequestException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setVolumeIdentifierToNameMap(String storageId, Map<String, String> volumeIdentifierToNameMap) throws RequestException {
        // The given map is neither read nor copied, so later changes by the caller have no effect
        // here.
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteOriginatorId(Long originatorID, String originatorKey) throws RequestException {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getOriginatorId(long ds_objid, String deviceKey, String originatorName, boolean performDuplicateDatasourceCheck) throws RequestException {
        // No originator id is looked up or allocated, and the duplicate-check flag has no effect.
        throw new UnsupportedOperationException();
    }

    @Override
    public void retireUnreportedOriginators(Set<Long> originatorIds, long dsId) throws Exception {
        // Declared to throw Exception, so a catch for Exception does trap this unchecked
        // exception, unlike handlers that catch only RequestException.
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateManageURL(String managerURL, long dataSourceId) throws Exception{
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateOriginatorLastAccessTime(long originatorId) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public long createDsAudit(long dsId, DataSourceAudit.Package packageType, String status) throws Exception {
        // No audit record is created, so no id exists to pass on to updateDsAudit or closeDsAudit,
        // which throw as well.
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateDsAudit(long dsAuditId, DataSourceAudit.Type type, String status) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public DataSourceAudit closeDsAudit(long dsAuditId, DataSourceAudit.Type type, String status, String message, long cRC) throws Exception {
        // Closing fails the same way whether or not earlier audit calls were made; no
        // DataSourceAudit is ever built.
        throw new UnsupportedOperationException();
    }


    @Override
    public void updateDsIsActive(long dsId, boolean isActive) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<DataSourceResponse> getAllDataSourcesForAuId(long auId) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public long currentServerTimeInEpochMillis() throws RequestException {
        // No server time is fetched, and there is no fallback to the local clock.
        throw new UnsupportedOperationException();
    }

    /**
     * This API returns a list of details for all data sources in the system
     */
    @Override
    public List<DataSourceResponse> getAllDataSources() throws RequestException {
        // No list is returned, not even an empty one, in place of the data source details.
        throw new UnsupportedOperationException();
    }

    @Override
    public Map<Long, Set<Port>> getPortsForStorageIds(Set<Long> storageIds) throws RequestException {
        // An empty or null set of storage ids reaches the same throw; no per-id map is built.
        throw new UnsupportedOperationException();
    }

    @Override
    public Map<Long, Set<InternalVolume>> getInternalVolumesForStorageIds(Set<Long> storageIds) throws RequestException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Map<Long, Set<Volume>> getVolumesForStorageIds(Set<Long> storageIds) throws RequestException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Map<Long, Set<VolumeMap>> getVolumeMapForStorageId(long storageId) throws RequestException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Map<Long, Set<VolumeMask>> getVolumeMasksForStorageId(long storageId) throws RequestException {
        // Like the other inventory lookups, this returns no map for any storage id.
        throw new UnsupportedOperationException();
    }
}
