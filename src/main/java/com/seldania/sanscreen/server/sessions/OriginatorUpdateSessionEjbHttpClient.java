/*
 * Client facade for OriginatorUpdateSession. getUpdate and diff each pack their arguments into a
 * small wrapper bean, post it as the single request body, and decode an
 * OriginatorWorkingSetChanges reply. The nested wrappers have a public no-arg constructor and
 * getters, so Jackson can write the body and read it back.
 */
package com.seldania.sanscreen.server.sessions;

import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.seldania.sanscreen.server.UpdateTaskException;
import com.seldania.sanscreen.server.originatorupdate.OriginatorWorkingSetChanges;
import com.seldania.sanscreen.util.Schema;

/**
 * HTTP Client facade for {@link OriginatorUpdateSession} EJB
 */
public class OriginatorUpdateSessionEjbHttpClient extends RmiHttpFacade {

    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/OriginatorUpdateSession";
    /**
     * Null until setUserJWT is called. It is passed on every request.
     */
    private String jwtAuthData = null;

    /**
     * Older entry point that takes no tenant. It delegates with a null tenant id.
     */
    @Deprecated
    public OriginatorUpdateSessionEjbHttpClient(String serverRemoteUrl) {
        this(serverRemoteUrl, null);
    }

    public OriginatorUpdateSessionEjbHttpClient(String serverRemoteUrl, String tenantId) {
        super(serverRemoteUrl, tenantId);
    }

    @SuppressWarnings("unused")
    public OriginatorUpdateSessionEjbHttpClient setUserJWT(String jwtAuthData) {
        this.jwtAuthData = jwtAuthData;
        return this;
    }

    /**
     * The xml and the schema must travel in one body, so they go into a GetUpdateRequestWrapper.
     * Failures surface as UpdateTaskException.
     */
    @SuppressWarnings("unused")
    public OriginatorWorkingSetChanges getUpdate(String xml, Schema schema) throws UpdateTaskException {
        GetUpdateRequestWrapper reqObj = new GetUpdateRequestWrapper(xml, schema);
        return RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/getUpdate")
            .requestObject(reqObj)
            .responseClass(OriginatorWorkingSetChanges.class)
            .withUserJWT(jwtAuthData)
            .build()
            .execute(UpdateTaskException.class);
    }

    /**
     * Sends both documents and the schema together in a DiffRequestWrapper. The reply is decoded
     * as OriginatorWorkingSetChanges, the same as for getUpdate, and failures surface as
     * UpdateTaskException.
     */
    @SuppressWarnings("unused")
    public OriginatorWorkingSetChanges diff(String xml1, String xml2, Schema schema) throws UpdateTaskException {
        DiffRequestWrapper reqObj = new DiffRequestWrapper(xml1, xml2, schema);
        return RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/diff")
            .requestObject(reqObj)
            .responseClass(OriginatorWorkingSetChanges.class)
            .withUserJWT(jwtAuthData)
            .build()
            .execute(UpdateTaskException.class);
    }

    /**
     * Body for getUpdate. Only the two-argument constructor assigns the fields, and it is
     * package-private, so code outside this package can create only an empty instance.
     */
    public static class GetUpdateRequestWrapper {

        private String xml;
        private Schema schema;

        public GetUpdateRequestWrapper() {
            // Jackson requires a no-arg constructor
        }

        GetUpdateRequestWrapper(String xml, Schema schema) {
            this.xml = xml;
            this.schema = schema;
        }

        public String getXml() {
            return xml;
        }

        public Schema getSchema() {
            return schema;
        }

    }

    /**
     * Body for diff. Unlike GetUpdateRequestWrapper, its full constructor is public, and the empty
     * constructor lets Jackson rebuild the body.
     */
    public static class DiffRequestWrapper {

        private String xml1;
        private String xml2;
        private Schema schema;

        public DiffRequestWrapper() {
        }

        public DiffRequestWrapper(String xml1, String xml2, Schema schema) {
            this.xml1 = xml1;
            this.xml2 = xml2;
            this.schema = schema;
        }

        public String getXml1() {
            return xml1;
        }

        public String getXml2() {
            return xml2;
        }

        public Schema getSchema() {
            return schema;
        }
    }
}
