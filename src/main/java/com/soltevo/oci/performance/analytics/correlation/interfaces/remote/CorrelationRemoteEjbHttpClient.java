/*
 * Calls a remote correlation service over HTTP. Each public method packs its arguments into one of
 * the nested request wrappers and sends it through a freshly built RmiHttpClient to an endpoint
 * under EJB_URL_PREFIX. The reply is decoded into a Contribution, a Correlation or a map of
 * Correlations. The base URL and tenant come from the RmiHttpFacade superclass, and a JWT stored
 * by setUserJWT rides on every later call, so it must be set before calling. The wrappers are
 * plain beans with public no-argument constructors and getters, the shape a Jackson-style mapper
 * reads and writes.
 */
package com.soltevo.oci.performance.analytics.correlation.interfaces.remote;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.oci.performance.analytics.correlation.interfaces.data.Contribution;
import com.soltevo.oci.performance.analytics.correlation.interfaces.data.Correlation;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Map;
import java.util.Set;

public class CorrelationRemoteEjbHttpClient extends RmiHttpFacade {
    /**
     * Each method appends its endpoint name after a slash, giving paths such as
     * "/compose/rest/ejb/CorrelationRemote/getContribution".
     */
    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/CorrelationRemote";

    /**
     * Stays null until setUserJWT is called, and is shared by every request this instance makes,
     * so one instance carries one user's token.
     */
    private String jwtAuthData = null;


    public CorrelationRemoteEjbHttpClient(String serverRemoteUrl, String tenantId) {
        super(serverRemoteUrl, tenantId);
    }

    /**
     * Returns this so the token can be set in the same expression that constructs the client.
     */
    public CorrelationRemoteEjbHttpClient setUserJWT(String jwtAuthData) {
        this.jwtAuthData = jwtAuthData;
        return this;
    }

    /**
     * Asks for the contribution of the given fields across a set of objects of one type between
     * fromTime and toTime.
     */
    public Contribution getContribution(ObjectType objectType, Set<Long> objIds, Set<String> fields, long fromTime, long toTime)
            throws ServerInterfaceException {

        GetContributionRequestWrapper reqObj =
                new GetContributionRequestWrapper(objectType, objIds, fields, fromTime, toTime);

        // The exception class passed to execute matches the throws clause, so service failures
        // surface as ServerInterfaceException.
        return RmiHttpClient.builder()
                .serverBaseURL(getServerBaseURL()).tenantId(getTenantId()).path(EJB_URL_PREFIX + '/' + "getContribution")
                .requestObject(reqObj).responseClass(Contribution.class)
                .withUserJWT(jwtAuthData)
                .build().execute(ServerInterfaceException.class);
    }

    /**
     * Single-target form: compares one source object with one target object, using the map to say
     * which target fields each source field is matched against.
     */
    public Correlation getCorrelation(ObjectType sourceObjectType, Long sourceObjId, ObjectType targetObjectType,
                                      Long targetObjId, Map<String, Set<String>> sourceFieldToTargetFields,
                                      long fromTime, long toTime) throws ServerInterfaceException {

        GetCorrelationRequestWrapper reqObj =
                new GetCorrelationRequestWrapper(sourceObjectType, sourceObjId, targetObjectType, targetObjId,
                        sourceFieldToTargetFields, fromTime, toTime);

        return RmiHttpClient.builder()
                .serverBaseURL(getServerBaseURL()).tenantId(getTenantId()).path(EJB_URL_PREFIX + '/' + "getCorrelation")
                .requestObject(reqObj).responseClass(Correlation.class)
                .withUserJWT(jwtAuthData)
                .build().execute(ServerInterfaceException.class);
    }

    /**
     * Multi-target overload; it calls the separate "getCorrelation2" endpoint because the two
     * overloads share one Java name but need distinct remote paths.
     */
    public Map<Long, Correlation> getCorrelation(ObjectType sourceObjectType, Long sourceObjId, ObjectType targetObjectType,
                                      Set<Long> targetObjIds, Map<String, Set<String>> sourceFieldToTargetFields,
                                      long fromTime, long toTime) throws ServerInterfaceException {

        GetCorrelation2RequestWrapper reqObj =
                new GetCorrelation2RequestWrapper(sourceObjectType, sourceObjId, targetObjectType, targetObjIds,
                        sourceFieldToTargetFields, fromTime, toTime);

        return RmiHttpClient.builder()
                .serverBaseURL(getServerBaseURL()).tenantId(getTenantId()).path(EJB_URL_PREFIX + '/' + "getCorrelation2")
                .requestObject(reqObj).responseType(new TypeReference<Map<Long, Correlation>>() {
                })
                .withUserJWT(jwtAuthData)
                .build().execute(ServerInterfaceException.class);
    }


    ////  Request Wrapper Objects


    public static class GetContributionRequestWrapper {

        /**
         * Mirrors the parameters of getContribution one to one; the getters expose the fields for
         * serialization.
         */
        private ObjectType objectType;
        private Set<Long> objIds;
        private Set<String> fields;
        private long fromTime;
        private long toTime;

        public GetContributionRequestWrapper() {
        }

        public GetContributionRequestWrapper(ObjectType objectType, Set<Long> objIds, Set<String> fields, long fromTime, long toTime) {
            this.objectType = objectType;
            this.objIds = objIds;
            this.fields = fields;
            this.fromTime = fromTime;
            this.toTime = toTime;
        }

        public ObjectType getObjectType() {
            return objectType;
        }

        public Set<Long> getObjIds() {
            return objIds;
        }

        public Set<String> getFields() {
            return fields;
        }

        public long getFromTime() {
            return fromTime;
        }

        public long getToTime() {
            return toTime;
        }
    }

    /**
     * Request body for the single-target getCorrelation; its fields mirror that method's
     * parameters in order.
     */
    public static class GetCorrelationRequestWrapper {

        private ObjectType sourceObjectType;
        private Long sourceObjId;
        private ObjectType targetObjectType;
        private Long targetObjId;
        /**
         * Each source field name maps to the set of target field names it should be correlated
         * with.
         */
        private Map<String, Set<String>> sourceFieldToTargetFields;
        private long fromTime;
        private long toTime;

        public GetCorrelationRequestWrapper() {
        }

        public GetCorrelationRequestWrapper(ObjectType sourceObjectType, Long sourceObjId, ObjectType targetObjectType,
                                            Long targetObjId, Map<String, Set<String>> sourceFieldToTargetFields, long fromTime, long toTime) {
            this.sourceObjectType = sourceObjectType;
            this.sourceObjId = sourceObjId;
            this.targetObjectType = targetObjectType;
            this.targetObjId = targetObjId;
            this.sourceFieldToTargetFields = sourceFieldToTargetFields;
            this.fromTime = fromTime;
            this.toTime = toTime;
        }

        public ObjectType getSourceObjectType() {
            return sourceObjectType;
        }

        public Long getSourceObjId() {
            return sourceObjId;
        }

        public ObjectType getTargetObjectType() {
            return targetObjectType;
        }

        public Long getTargetObjId() {
            return targetObjId;
        }

        public Map<String, Set<String>> getSourceFieldToTargetFields() {
            return sourceFieldToTargetFields;
        }

        public long getFromTime() {
            return fromTime;
        }

        public long getToTime() {
            return toTime;
        }
    }

    /**
     * Same as GetCorrelationRequestWrapper except that it carries a set of target ids instead of
     * one id.
     */
    public static class GetCorrelation2RequestWrapper {

        private ObjectType sourceObjectType;
        private Long sourceObjId;
        private ObjectType targetObjectType;
        private Set<Long> targetObjIds;
        private Map<String, Set<String>> sourceFieldToTargetFields;
        private long fromTime;
        private long toTime;

        public GetCorrelation2RequestWrapper() {
        }

        public GetCorrelation2RequestWrapper(ObjectType sourceObjectType, Long sourceObjId, ObjectType targetObjectType,
                                            Set<Long> targetObjIds, Map<String, Set<String>> sourceFieldToTargetFields, long fromTime, long toTime) {
            this.sourceObjectType = sourceObjectType;
            this.sourceObjId = sourceObjId;
            this.targetObjectType = targetObjectType;
            this.targetObjIds = targetObjIds;
            this.sourceFieldToTargetFields = sourceFieldToTargetFields;
            this.fromTime = fromTime;
            this.toTime = toTime;
        }

        public ObjectType getSourceObjectType() {
            return sourceObjectType;
        }

        public Long getSourceObjId() {
            return sourceObjId;
        }

        public ObjectType getTargetObjectType() {
            return targetObjectType;
        }

        public Set<Long> getTargetObjIds() {
            return targetObjIds;
        }

        public Map<String, Set<String>> getSourceFieldToTargetFields() {
            return sourceFieldToTargetFields;
        }

        public long getFromTime() {
            return fromTime;
        }

        public long getToTime() {
            return toTime;
        }
    }
}
