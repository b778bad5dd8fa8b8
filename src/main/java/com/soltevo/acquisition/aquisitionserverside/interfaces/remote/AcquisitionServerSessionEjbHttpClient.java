/*
 * Implements AcquisitionServerSession by turning each method into an HTTP call through
 * RmiHttpClient. Every call goes through the call helper, which combines the base URL and tenant
 * from RmiHttpFacade with a path made of EJB_URL_PREFIX and the method name. Scalar arguments
 * travel in a String parameter map and larger ones as a request object. Methods that declare
 * AcquisitionServerException pass that class to execute, and boolean results are read as Boolean.
 */
package com.soltevo.acquisition.aquisitionserverside.interfaces.remote;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.acquisition.aquisitionserverside.interfaces.data.AcquisitionServerException;
import com.soltevo.acquisition.aquisitionserverside.interfaces.data.AcquisitionUnit;
import com.soltevo.acquisition.aquisitionserverside.interfaces.data.DataSourceAttribute;
import com.soltevo.acquisition.aquisitionserverside.interfaces.data.DataSourceAuditDetail;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP client facade for {@link AcquisitionServerSession}.
 */
public class AcquisitionServerSessionEjbHttpClient extends RmiHttpFacade implements AcquisitionServerSession {

    private static final String EJB_URL_PREFIX = "/acq_server/rest/ejb/AcquisitionServerSession";

    public AcquisitionServerSessionEjbHttpClient(String serverRemoteUrl) {
        // Delegates with a null tenant id.
        this(serverRemoteUrl, null);
    }

    public AcquisitionServerSessionEjbHttpClient(String serverRemoteUrl, String tenantId) {
        super(serverRemoteUrl, tenantId);
    }

    /**
     * Example: call("createDsAudit") appends /createDsAudit to EJB_URL_PREFIX. Each call returns a
     * new builder, so calls share no builder state.
     */
    private RmiHttpClient.Builder call(String method) {
        return RmiHttpClient.builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/" + method);
    }

    @Override
    public boolean isAcquisitionDeployed() {
        Boolean deployed = call("isAcquisitionDeployed").responseClass(Boolean.class).build().execute();
        // Comparing with Boolean.TRUE turns a null response into false instead of an unboxing
        // error.
        return Boolean.TRUE.equals(deployed);
    }

    @Override
    public String getLoadedMetaDataVersion() {
        return call("getLoadedMetaDataVersion").responseClass(String.class).build().execute();
    }

    @Override
    public AcquisitionUnit getAcquisitionUnitByUuid(String uuid) {
        Map<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        return call("getAcquisitionUnitByUuid").params(params).responseClass(AcquisitionUnit.class).build().execute();
    }

    @Override
    public Map<Long, Map<String, DataSourceAttribute>> rekeyDatasources(long auId, byte[] encodedPublicKey) {
        // Sends a wrapper whose attribute map is null; the TypeReference keeps the nested generic
        // Map type, so Jackson reads the response with Long keys and DataSourceAttribute values
        // rather than raw maps.
        return call("rekeyDatasources").requestObject(new RekeyRequestWrapper(auId, encodedPublicKey, null))
                .responseType(new TypeReference<Map<Long, Map<String, DataSourceAttribute>>>() {})
                .build().execute();
    }

    @Override
    public boolean rekeyDatasources(long auId, byte[] encodedPublicKey, Map<Long, Map<String, DataSourceAttribute>> dsIdToAttributes) {
        // This overload posts to updateRekeyedDatasources, not rekeyDatasources, so the two
        // methods share a Java name but reach different endpoints.
        Boolean updated = call("updateRekeyedDatasources")
                .requestObject(new RekeyRequestWrapper(auId, encodedPublicKey, dsIdToAttributes))
                .responseClass(Boolean.class).build().execute();
        // A null response counts as false, as in isAcquisitionDeployed.
        return Boolean.TRUE.equals(updated);
    }

    @Override
    public void reportAcquisitionUnitAudit(long auId, String status) throws AcquisitionServerException {
        Map<String, String> params = new HashMap<>();
        // Longs are turned into text with String.valueOf because the parameter map holds only
        // Strings.
        params.put("auId", String.valueOf(auId));
        params.put("status", status);
        call("reportAcquisitionUnitAudit").params(params).build().execute(AcquisitionServerException.class);
    }

    @Override
    public long createDsAudit(long dataSourceId, String packageName, String message) throws AcquisitionServerException {
        Map<String, String> params = new HashMap<>();
        params.put("dataSourceId", String.valueOf(dataSourceId));
        params.put("packageName", packageName);
        params.put("message", message);
        // auditId is unboxed on return, so the response must carry a number.
        Long auditId = call("createDsAudit").params(params).responseClass(Long.class).build()
                .execute(AcquisitionServerException.class);
        return auditId;
    }

    @Override
    public void updateDsAudit(long auditId, AuditType type, String message) throws AcquisitionServerException {
        Map<String, String> params = new HashMap<>();
        params.put("auditId", String.valueOf(auditId));
        // type.name() is called directly, so type must not be null; the server receives the
        // constant name, such as ERROR.
        params.put("type", type.name());
        params.put("message", message);
        call("updateDsAudit").params(params).build().execute(AcquisitionServerException.class);
    }

    @Override
    public void cancelDsAudit(long auditId) throws AcquisitionServerException {
        Map<String, String> params = new HashMap<>();
        params.put("auditId", String.valueOf(auditId));
        call("cancelDsAudit").params(params).build().execute(AcquisitionServerException.class);
    }

    @Override
    public void closeDsAudit(long auditId, AuditType type, String status, List<DataSourceAuditDetail> messages, long crc)
            throws AcquisitionServerException {
        Map<String, String> params = new HashMap<>();
        params.put("auditId", String.valueOf(auditId));
        params.put("type", type.name());
        params.put("status", status);
        params.put("crc", String.valueOf(crc));
        // The scalar values go as parameters and the messages list as the request body, so one
        // request carries both.
        call("closeDsAudit").params(params).requestObject(messages).build().execute(AcquisitionServerException.class);
    }

    @Override
    public void updateHostsPassword(String password) throws AcquisitionServerException {
        // The password is sent as the request body rather than in the parameter map.
        call("updateHostsPassword").requestObject(password).build().execute(AcquisitionServerException.class);
    }

    /**
     * Body of the re-key calls.
     */
    public static class RekeyRequestWrapper {
        public final long auId;
        public final byte[] encodedPublicKey;
        public final Map<Long, Map<String, DataSourceAttribute>> dsIdToAttributes;

        /**
         * Package-private, so code outside this package cannot build one.
         */
        RekeyRequestWrapper(long auId, byte[] encodedPublicKey, Map<Long, Map<String, DataSourceAttribute>> dsIdToAttributes) {
            this.auId = auId;
            this.encodedPublicKey = encodedPublicKey;
            this.dsIdToAttributes = dsIdToAttributes;
        }
    }
}
