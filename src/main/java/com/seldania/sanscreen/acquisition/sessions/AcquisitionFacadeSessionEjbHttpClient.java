/*
 * Maps the server-side acquisition session operations onto HTTP calls. Each method assembles one
 * RmiHttpClient request from the inherited base URL and tenant, a path under the shared prefix,
 * and the token set by setUserJWT, then runs it with the exception classes named in its call.
 * Scalar arguments go in parameter maps filled by double-brace initialization. Calls with compound
 * or multiple structured arguments send an array or one of the nested wrapper classes as the
 * request object. Those wrappers have no-argument constructors and getters so Jackson can handle
 * them.
 */
package com.seldania.sanscreen.acquisition.sessions;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.seldania.sanscreen.util.Schema;

/**
 * HTTP REST client for EJB com.seldania.sanscreen.acquisition.sessions.AcquisitionFacadeSession
 *
 */
public class AcquisitionFacadeSessionEjbHttpClient extends RmiHttpFacade {
    /**
     * Each endpoint path is this prefix plus a slash and the method's name; for example,
     * removeDataSource posts to /compose/rest/ejb/AcquisitionFacadeSession/removeDataSource.
     */
    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/AcquisitionFacadeSession";

    /**
     * Starts as null and is read by every request method, so calls made before setUserJWT send a
     * null token.
     */
    private String jwtAuthData = null;

    /**
     * Instantiates a new Acquisition facade session ejb http client
     *
     * @param serverRemoteUrl the server remote url prefix
     * @deprecated replaced with
     * {@link #AcquisitionFacadeSessionEjbHttpClient(java.lang.String, java.lang.String)}
     */
    @Deprecated
    public AcquisitionFacadeSessionEjbHttpClient(String serverRemoteUrl) {
        // Delegates with a null tenant id; only the server URL is supplied.
        this(serverRemoteUrl, null);
    }

    /**
     * Instantiates a new Acquisition facade session ejb http client
     *
     * @param serverRemoteUrl the server remote url prefix
     */
    public AcquisitionFacadeSessionEjbHttpClient(String serverRemoteUrl, String tenantId) {
        // The URL and tenant go to RmiHttpFacade and are read back through getServerBaseURL and
        // getTenantId on every call.
        super(serverRemoteUrl, tenantId);
    }

    /**
     * Sets user jwt.
     *
     * @param jwtAuthData the jwt auth data
     * @return this instance of http client
     */
    public AcquisitionFacadeSessionEjbHttpClient setUserJWT(String jwtAuthData) {
        // Returns this so the token can be chained onto construction before the first request.
        this.jwtAuthData = jwtAuthData;
        return this;
    }

    /**
     * Takes no arguments. The TypeReference keeps the List<DataSourceNew> element type for the
     * response, which a class literal would lose.
     */
    public java.util.List<com.seldania.sanscreen.server.dataobject.acquisition.DataSourceNew> getAllDsNew()
            throws com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException {
        return
                RmiHttpClient.builder()
                        .serverBaseURL(getServerBaseURL())
                        .tenantId(getTenantId())
                        .path(EJB_URL_PREFIX + "/getAllDsNew")

                        .responseType(new TypeReference<java.util.List<com.seldania.sanscreen.server.dataobject.acquisition.DataSourceNew>>() {
                        })

                        .withUserJWT(jwtAuthData)

                        .build()
                        .execute(com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException.class);
    }

    public java.util.List<com.soltevo.acquisition.aquisitionserverside.interfaces.data.DataSourceAudit> getClosedDsHistoryById(long dsID)
            throws com.soltevo.acquisition.aquisitionserverside.interfaces.data.AcquisitionServerException {
        // Double-brace initialization creates an anonymous raw HashMap subclass whose instance
        // initializer runs the put. This works because dsID is effectively final, and the result
        // is assigned to a typed Map.
        java.util.Map<java.lang.String, java.lang.String> params = new java.util.HashMap() {{
            put("dsID", String.valueOf(dsID));
        }};

        return
                RmiHttpClient.builder()
                        .serverBaseURL(getServerBaseURL())
                        .tenantId(getTenantId())
                        .path(EJB_URL_PREFIX + "/getClosedDsHistoryById")
                        .params(params)
                        .responseType(new TypeReference<java.util.List<com.soltevo.acquisition.aquisitionserverside.interfaces.data.DataSourceAudit>>() {
                        })

                        .withUserJWT(jwtAuthData)

                        .build()
                        .execute(com.soltevo.acquisition.aquisitionserverside.interfaces.data.AcquisitionServerException.class);
    }

    public java.util.List<com.soltevo.acquisition.aquisitionserverside.interfaces.data.DataSourceAuditDetail> getAuditMessages(Long auditId)
            throws com.soltevo.acquisition.aquisitionserverside.interfaces.data.AcquisitionServerException {
        java.util.Map<java.lang.String, java.lang.String> params = new java.util.HashMap() {{
            // The parameter is a boxed Long, so String.valueOf on a null auditId sends the
            // four-character text "null" rather than failing.
            put("auditId", String.valueOf(auditId));
        }};

        return
                RmiHttpClient.builder()
                        .serverBaseURL(getServerBaseURL())
                        .tenantId(getTenantId())
                        .path(EJB_URL_PREFIX + "/getAuditMessages")
                        .params(params)
                        .responseType(new TypeReference<java.util.List<com.soltevo.acquisition.aquisitionserverside.interfaces.data.DataSourceAuditDetail>>() {
                        })

                        .withUserJWT(jwtAuthData)

                        .build()
                        .execute(com.soltevo.acquisition.aquisitionserverside.interfaces.data.AcquisitionServerException.class);
    }

    /**
     * The whole String array is sent as the request body instead of as parameters, so any number
     * of names goes in one call.
     */
    public void removeAcqUnitsByNames(java.lang.String[] names)
            throws com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException, java.rmi.RemoteException {
        RmiHttpClient.builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/removeAcqUnitsByNames")
                .requestObject(names)
                .withUserJWT(jwtAuthData)

                .build()
                .execute(com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException.class, java.rmi.RemoteException.class);
    }

    public void removeDataSource(long id)
            throws com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException, java.rmi.RemoteException {
        java.util.Map<java.lang.String, java.lang.String> params = new java.util.HashMap() {{
            // The id is sent as decimal text under the key id.
            put("id", String.valueOf(id));
        }};

        RmiHttpClient.builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/removeDataSource")
                .params(params)

                .withUserJWT(jwtAuthData)

                .build()
                .execute(com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException.class, java.rmi.RemoteException.class);
    }

    public void updateOriginatorLastAccessTime(long originatorId)
            throws com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException {
        java.util.Map<java.lang.String, java.lang.String> params = new java.util.HashMap() {{
            // A single long goes out as decimal text; nothing is returned, so success means only
            // that no AcquisitionUnitException was raised.
            put("originatorId", String.valueOf(originatorId));
        }};

        RmiHttpClient.builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/updateOriginatorLastAccessTime")
                .params(params)

                .withUserJWT(jwtAuthData)

                .build()
                .execute(com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException.class);
    }

    public void deleteOriginatorID(long datasourceID, java.lang.String deviceKey)
            throws com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException, java.rmi.RemoteException {
        // Both values go in one map; a null deviceKey is stored as a null value rather than left
        // out.
        java.util.Map<java.lang.String, java.lang.String> params = new java.util.HashMap() {{
            put("datasourceID", String.valueOf(datasourceID));
            put("deviceKey", deviceKey);
        }};

        RmiHttpClient.builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/deleteOriginatorID")
                .params(params)

                .withUserJWT(jwtAuthData)

                .build()
                .execute(com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException.class, java.lang.RuntimeException.class);
    }

    /**
     * The four arguments become four string parameters. The boolean is sent as "true" or "false",
     * for example performDuplicateDatasourceCheck true gives "true".
     */
    public long getOriginatorID(long ds_objid, java.lang.String deviceKey, java.lang.String originatorName, boolean performDuplicateDatasourceCheck)
            throws com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException {
        java.util.Map<java.lang.String, java.lang.String> params = new java.util.HashMap() {{
            put("ds_objid", String.valueOf(ds_objid));
            put("deviceKey", deviceKey);
            put("originatorName", originatorName);
            put("performDuplicateDatasourceCheck", String.valueOf(performDuplicateDatasourceCheck));
        }};

        // The Long response is cast and then auto-unboxed to the long return type, so a null
        // response would throw NullPointerException.
        return
                ((Long)
                        RmiHttpClient.builder()
                                .serverBaseURL(getServerBaseURL())
                                .tenantId(getTenantId())
                                .path(EJB_URL_PREFIX + "/getOriginatorID")
                                .params(params)
                                .responseClass(Long.class)

                                .withUserJWT(jwtAuthData)

                                .build()
                                .execute(com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException.class));
    }

    public java.lang.Boolean update(java.lang.String xml, com.seldania.sanscreen.util.Schema schema)
            throws com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException {
        // The XML text and the Schema are bundled into UpdateRequestWrapper so both travel as one
        // request body, since a Schema cannot go as a plain string parameter.
        UpdateRequestWrapper requestWrapper = new UpdateRequestWrapper(xml, schema);

        // The Boolean is returned boxed, so a null response reaches the caller as null instead of
        // being unboxed.
        return
                ((Boolean)
                        RmiHttpClient.builder()
                                .serverBaseURL(getServerBaseURL())
                                .tenantId(getTenantId())
                                .path(EJB_URL_PREFIX + "/update")
                                .requestObject(requestWrapper)
                                .responseClass(Boolean.class)

                                .withUserJWT(jwtAuthData)

                                .build()
                                .execute(com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException.class));
    }

    /**
     * The long array is sent as the request body, so every id is removed in one request.
     */
    public void removeDSs(long[] ids)
            throws com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException, java.rmi.RemoteException {
        RmiHttpClient.builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/removeDSs")
                .requestObject(ids)
                .withUserJWT(jwtAuthData)

                .build()
                .execute(com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException.class, java.lang.RuntimeException.class);
    }

    public void updateManageURL(java.lang.Long datasourceId, java.lang.String manageURL)
            throws com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException {
        // Unlike the other methods, the variable is declared as HashMap rather than Map. A null
        // datasourceId is a boxed Long, so String.valueOf sends it as the text "null".
        java.util.HashMap<java.lang.String, java.lang.String> params = new java.util.HashMap() {{
            put("datasourceId", String.valueOf(datasourceId));
            put("manageURL", manageURL);
        }};

        RmiHttpClient.builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/updateManageURL")
                .params(params)

                .withUserJWT(jwtAuthData)

                .build()
                .execute(com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException.class);
    }

    public void retireUnreportedOriginators(java.util.Set<java.lang.Long> activeOriginatorIDs, java.lang.Long dataSourceId)
            throws com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException, java.rmi.RemoteException {
        // The set of active ids and the data-source id are bundled into one wrapper and sent as
        // the request body.
        RetireUnreportedOriginatorsRequestWrapper requestWrapper = new RetireUnreportedOriginatorsRequestWrapper(activeOriginatorIDs, dataSourceId);

        RmiHttpClient.builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/retireUnreportedOriginators")
                .requestObject(requestWrapper)
                .withUserJWT(jwtAuthData)

                .build()
                .execute(com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException.class, java.rmi.RemoteException.class);
    }

    public void retireExpiredOriginators()
            throws com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException {
        // Sends no parameters or body; only the path, tenant and token identify the operation.
        RmiHttpClient.builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/retireExpiredOriginators")

                .withUserJWT(jwtAuthData)

                .build()
                .execute(com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException.class);
    }

    public void removeAllDataSource()
            throws com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException, java.rmi.RemoteException {
        // The token set through setUserJWT is passed with this request like the others.
        RmiHttpClient.builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/removeAllDataSource")

                .withUserJWT(jwtAuthData)

                .build()
                .execute(com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException.class, java.rmi.RemoteException.class);
    }

    /**
     * REST request wrapper for AcquisitionFacadeSession.update endpoint. Exposed for use in jackson.
     */
    public static class UpdateRequestWrapper {
        /**
         * Filled only through the constructor; the getters below are what a serializer can read.
         */
        private String xml;
        private Schema schema;

        /**
         * A no-argument constructor lets a deserializer create the wrapper before filling it.
         */
        public UpdateRequestWrapper() {}

        public UpdateRequestWrapper(String xml, Schema schema) {
            this.xml = xml;
            this.schema = schema;
        }

        /**
         * Getters exist only for reading; with no setters, the values are fixed once built.
         */
        public String getXml() {
            return xml;
        }

        public Schema getSchema() {
            return schema;
        }
    }

    /**
     * REST request wrapper for AcquisitionFacadeSession.retireUnreportedOriginators endpoint.
     */
    public static class RetireUnreportedOriginatorsRequestWrapper {
        /**
         * The set is stored as passed, with no copy, so later changes by the caller are visible
         * until the request is sent.
         */
        private java.util.Set<java.lang.Long> activeOriginatorIDs;
        private java.lang.Long dataSourceId;

        /**
         * Kept alongside the full constructor so the wrapper can also be built with no arguments.
         */
        public RetireUnreportedOriginatorsRequestWrapper() {}

        public RetireUnreportedOriginatorsRequestWrapper(java.util.Set<java.lang.Long> activeOriginatorIDs, java.lang.Long dataSourceId) {
            this.activeOriginatorIDs = activeOriginatorIDs;
            this.dataSourceId = dataSourceId;
        }

        public java.util.Set<java.lang.Long> getActiveOriginatorIDs() {
            return activeOriginatorIDs;
        }

        public java.lang.Long getDataSourceId() {
            return dataSourceId;
        }
    }

}
