/*
 * Turns each method of a remote anomaly-analytics service into one HTTP request built with the
 * RmiHttpClient builder. Every call reads the server base URL and tenant id back from the
 * RmiHttpFacade superclass, appends an operation path to the shared prefix, and attaches whatever
 * JWT setUserJWT last stored. Methods keyed by a single id send their arguments as string query
 * parameters. Methods taking an ObjectType or a collection send a wrapper object as the request
 * body instead. Responses are decoded either into a plain class or, for generic maps and
 * collections, through a Jackson TypeReference, and setUserJWT affects only requests built after
 * it.
 */
package com.soltevo.oci.performance.analytics.prelert;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unused","deprecation"})
public class PrelertDataRemoteEjbHttpClient extends RmiHttpFacade {

    // Every method appends its operation name to this prefix. The overloads taking an ObjectType
    // use the paths ending in "2", so each overload has its own endpoint.
    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/PrelertDataRemote";

    // Null until setUserJWT is called. Each request passes the current value as is.
    private String jwtAuthData = null;

    // The URL and tenant are kept by the superclass and read through getServerBaseURL and
    // getTenantId on every request, so all calls on one instance target the same server and
    // tenant.
    public PrelertDataRemoteEjbHttpClient(String serverRemoteUrl, String tenantId) {
        super(serverRemoteUrl, tenantId);
    }

    // Returns this so it can be chained after the constructor. It applies to every later call on
    // this instance.
    public PrelertDataRemoteEjbHttpClient setUserJWT(final String jwtAuthData) {
        this.jwtAuthData = jwtAuthData;
        return this;
    }

    // The Long response is unboxed into the primitive return value, so a null response throws
    // NullPointerException.
    public long addObject(ObjectType objectType, Long objectId) throws Exception {
        // The type and id travel together in a request object sent as the body, whereas the
        // id-only methods below use string query parameters.
        final AddObjectRequestWrapper reqObj = new AddObjectRequestWrapper(objectType, objectId);
        return RmiHttpClient.builder()
		    .serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/addObject")
			.requestObject(reqObj)
			.responseClass(Long.class)
            .withUserJWT(this.jwtAuthData)
			.build()
			.execute(Exception.class);
    }

    public void removeObject(Long id) throws Exception {
        // This double-brace map is an anonymous HashMap subclass that holds a reference to this
        // client. A null id is sent as the text "null", because String.valueOf(Object) renders
        // null that way.
        final HashMap<String, String> params = new HashMap<String, String>() {{
            put("id", String.valueOf(id));
        }};          
        // No response class or type is given and the method returns nothing, so the caller learns
        // only of failures thrown by execute.
        RmiHttpClient.builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/removeObject")
			.params(params)
            .withUserJWT(this.jwtAuthData)
			.build()
			.execute(Exception.class);
    }

    public Collection<PrelertObject> getObjects() throws Exception {
        // No params or request object are set, so the request carries only the path, tenant and
        // JWT. The anonymous TypeReference keeps the full generic type at runtime, which a Class
        // literal cannot, so elements decode as PrelertObject rather than as plain maps.
        return RmiHttpClient.builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/getObjects")
			.responseType(new TypeReference<Collection<PrelertObject>>() {})
            .withUserJWT(this.jwtAuthData)
			.build()
			.execute(Exception.class);
    }

    public PrelertObject getObject(Long id) throws Exception {
        // Same single id parameter as removeObject, sent to /getObject, while the ObjectType
        // overload below goes to /getObject2.
        final HashMap<String, String> params = new HashMap<String, String>() {{
            put("id", String.valueOf(id));
        }};          
        return RmiHttpClient.builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/getObject")
			.params(params)
			.responseClass(PrelertObject.class)
            .withUserJWT(this.jwtAuthData)
			.build()
			.execute(Exception.class);
    }

    public PrelertObject getObject(ObjectType objectType, Long objectId) throws Exception {
        // The wrapper carries the type and object id in the body, so this overload needs no query
        // parameters.
        final GetObjectRequestWrapper reqObj = new GetObjectRequestWrapper(objectType, objectId);
        return RmiHttpClient.builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/getObject2")
			.requestObject(reqObj)
			.responseClass(PrelertObject.class)
            .withUserJWT(this.jwtAuthData)
			.build()
			.execute(Exception.class);
    }

    // The ids travel in the request body rather than as query parameters, so a large set does not
    // lengthen the URL.
    public Map<Long, PrelertObject> getObjects(ObjectType objectType, Set<Long> objectIds) throws Exception {
        // The response map is keyed by object id; JSON object keys are text, so Jackson parses
        // them back into Long through the TypeReference.
        final GetObjectsRequestWrapper reqObj = new GetObjectsRequestWrapper(objectType, objectIds);
        return RmiHttpClient.builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/getObjects2")
			.requestObject(reqObj)
			.responseType(new TypeReference<Map<Long, PrelertObject>>() {})
            .withUserJWT(this.jwtAuthData)
			.build()
			.execute(Exception.class);                
    }

    public Map<String, Object> getObjectStats(Long id) throws Exception {
        // The stats map has Object values, so each entry decodes as whatever type its JSON value
        // maps to, such as a number, string, list or nested map.
        final HashMap<String, String> params = new HashMap<String, String>() {{
            put("id", String.valueOf(id));
        }};          
        return RmiHttpClient.builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/getObjectStats")
			.params(params)
			.responseType(new TypeReference<Map<String, Object>>() {})
            .withUserJWT(this.jwtAuthData)
			.build()
			.execute(Exception.class);
    }

    public Map<Long, Map<String, Object>> getObjectsStats(Collection<Long> objectIds) throws Exception {
        // Unlike the other body-sending methods, the id collection is sent bare rather than
        // wrapped, with collectionType describing it as a Collection of Long for serialization.
        return RmiHttpClient.builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/getObjectsStats")
			.requestObject(objectIds, collectionType(Collection.class, Long.class))
			.responseType(new TypeReference<Map<Long, Map<String, Object>>> () {})
            .withUserJWT(this.jwtAuthData)
			.build()
			.execute(Exception.class);
    }

    public Map<String, Object> getObjectStats(ObjectType objectType, Long objectId) throws Exception {
        // Same arguments as the getObject overload taking an ObjectType, but sent to
        // /getObjectStats2 and decoded as a generic map.
        final GetObjectStatsRequestWrapper reqObj = new GetObjectStatsRequestWrapper(objectType, objectId);
        return RmiHttpClient.builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/getObjectStats2")
			.requestObject(reqObj)
			.responseType(new TypeReference<Map<String, Object>> () {})
            .withUserJWT(this.jwtAuthData)
			.build()
			.execute(Exception.class);
    }

    // Times are sent as decimal text of the long values, and the order of startTime and endTime is
    // passed through unchanged.
    public Collection<Anomaly> getAnomalies(Long id, long startTime, long endTime) throws Exception {
        // For example, id 7 with startTime 1000 and endTime 2000 yields the parameters id "7",
        // startTime "1000" and endTime "2000".
        final HashMap<String, String> params = new HashMap<String, String>() {{
            put("id", String.valueOf(id));
            put("startTime", String.valueOf(startTime));
            put("endTime", String.valueOf(endTime));
        }};          
        return RmiHttpClient.builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/getAnomalies")
			.params(params)
			.responseType(new TypeReference<Collection<Anomaly>> () {})
            .withUserJWT(this.jwtAuthData)
			.build()
			.execute(Exception.class);
    }

    public Collection<Anomaly> getAnomalies(ObjectType objectType, Long objectId, long startTime, long endTime)
    		throws Exception {
        // All four arguments go into one body object sent to /getAnomalies2, so nothing is placed
        // in query parameters.
        final GetAnomaliesRequestWrapper reqObj = new GetAnomaliesRequestWrapper(objectType, objectId, startTime, endTime);
        return RmiHttpClient.builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/getAnomalies2")
			.requestObject(reqObj)
			.responseType(new TypeReference<Collection<Anomaly>> () {})
            .withUserJWT(this.jwtAuthData)
			.build()
			.execute(Exception.class);
    }

    // Note the argument order here is fromtime, totime, jobIds, unlike getAnomalySummaries, which
    // takes the ids first.
    public Map<Long, Map<String, Object>> getWorstAnomalyScoreForJobs(long fromtime, long totime, Collection<Long> jobIds) throws Exception {
        // The wrapper is built in the same order as the method's own arguments, times first and
        // then the job ids.
        final GetWorstAnomalyScoreForJobsRequestWrapper reqObj = new GetWorstAnomalyScoreForJobsRequestWrapper(fromtime, totime, jobIds);        
        return RmiHttpClient.builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/getWorstAnomalyScoreForJobs")
			.requestObject(reqObj)
			.responseType(new TypeReference<Map<Long, Map<String, Object>>> () {})
            .withUserJWT(this.jwtAuthData)
			.build()
			.execute(Exception.class);
    }

    public Map<Long, PrelertSummaryResult> getAnomalySummariesForAllJobs(long fromtime, long totime) throws Exception {
        // Only the time range is sent; with no id list, the result map is keyed by whatever ids
        // the service returns.
        final HashMap<String, String> params = new HashMap<String, String>() {{
            put("fromtime", String.valueOf(fromtime));
            put("totime", String.valueOf(totime));
        }};          
        return RmiHttpClient.builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/getAnomalySummariesForAllJobs")
			.params(params)
			.responseType(new TypeReference<Map<Long, PrelertSummaryResult>> () {})
            .withUserJWT(this.jwtAuthData)
			.build()
			.execute(Exception.class);                
    }

    public Map<Long, PrelertSummaryResult> getAnomalySummaries(Collection<Long> ids, long fromtime, long totime) throws Exception {
        // Here the ids come first in both the method and the wrapper constructor, matching the
        // order of the request body fields.
        final GetAnomalySummariesRequestWrapper reqObj = new GetAnomalySummariesRequestWrapper(ids, fromtime, totime);

        return RmiHttpClient.builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/getAnomalySummaries")
			.requestObject(reqObj)
			.responseType(new TypeReference<Map<Long, PrelertSummaryResult>> () {})
            .withUserJWT(this.jwtAuthData)
			.build()
			.execute(Exception.class);
    }

    // The two overloads differ in the same way as getObject: this one takes an id, the other an
    // ObjectType and object id.
    public Anomaly getAnomalyObjects(Long id, long timestamp) throws Exception {
        // Two parameters are sent, the id and a single timestamp, and the body decodes into one
        // Anomaly rather than a collection.
        final HashMap<String, String> params = new HashMap<String, String>() {{
            put("id", String.valueOf(id));
            put("timestamp", String.valueOf(timestamp));
        }};          
        return RmiHttpClient.builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/getAnomalyObjects")
			.params(params)
			.responseClass(Anomaly.class)
            .withUserJWT(this.jwtAuthData)
			.build()
			.execute(Exception.class);                
    }

    public Anomaly getAnomalyObjects (ObjectType objectType, Long objectId, long timestamp) throws Exception {
        // Sent to /getAnomalyObjects2 with the type, id and timestamp in the body, mirroring the
        // id-and-timestamp overload above.
        final GetAnomalyObjectsRequestWrapper reqObj = new GetAnomalyObjectsRequestWrapper(objectType, objectId, timestamp);
        return RmiHttpClient.builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/getAnomalyObjects2")
			.requestObject(reqObj)
			.responseClass(Anomaly.class)
            .withUserJWT(this.jwtAuthData)
			.build()
			.execute(Exception.class);
    }

}
