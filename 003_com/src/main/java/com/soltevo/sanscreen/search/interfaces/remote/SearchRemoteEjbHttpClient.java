/*
 * Calls the search service's remote methods over HTTP instead of through an EJB proxy. Each method
 * packs its arguments into a matching request wrapper. It then builds an RmiHttpClient with the
 * inherited server base URL and tenant id, a path under EJB_URL_PREFIX and the stored user token,
 * and executes it to get the typed result. The token is instance state set by setUserJWT, so it
 * must be set before the calls that need it, and it then applies to every later call on the same
 * instance.
 */
package com.soltevo.sanscreen.search.interfaces.remote;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.soltevo.sanscreen.search.interfaces.data.SearchQueryException;
import com.seldania.commons.util.MapOfLists;
import com.seldania.commons.util.MapOfMaps;

import java.util.Collection;
import java.util.Map;

public class SearchRemoteEjbHttpClient extends RmiHttpFacade {
    /**
     * Each method appends its own name to this prefix; the second overload of a name adds a 2, so
     * the two overloads reach different paths.
     */
    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/SearchRemote";
    /**
     * Null until setUserJWT is called, and passed as is to withUserJWT on every request.
     */
    private String jwtAuthData = null;

    public SearchRemoteEjbHttpClient(String serverRemoteUrl, String tenantId) {
        super(serverRemoteUrl, tenantId);
    }

    /**
     * Returns this, so the token can be set in the same expression that creates the client.
     */
    public SearchRemoteEjbHttpClient setUserJWT(String jwtAuthToken) {
        this.jwtAuthData = jwtAuthToken;
        return this;
    }

    public Collection<Long> getQueryIdByAnnotation(Map<Long, String> idToQueryExpression, String annotationType, String annotationValue)
            throws SearchQueryException {
        GetQueryIdByAnnotationRequestWrapper reqObj =
                new GetQueryIdByAnnotationRequestWrapper(idToQueryExpression, annotationType, annotationValue);

        // The anonymous TypeReference keeps the generic element type, so Jackson reads the ids as
        // Long rather than its default Integer for small numbers; the cast only narrows the
        // declared return type.
        return (Collection<Long>) RmiHttpClient.builder()
                .serverBaseURL(this.getServerBaseURL())
                .tenantId(this.getTenantId())
                .path(EJB_URL_PREFIX + "/getQueryIdByAnnotation")
                .requestObject(reqObj)
                .responseType(new TypeReference<Collection<Long>>() {
                })
                .withUserJWT(this.jwtAuthData)
                .build()
                .execute(SearchQueryException.class);
    }

    /**
     * Nested variant: the request maps each widget id to its query ids and expressions, and the
     * answer is a MapOfLists keyed by Long.
     */
    public MapOfLists<Long, Long> getQueryIdByAnnotation(MapOfMaps<Long, Long, String> widgetIdsToQueryIdsToExpression, String annotationType,
            String annotationValue) throws SearchQueryException {
        GetQueryIdByAnnotation2RequestWrapper reqObj =
                new GetQueryIdByAnnotation2RequestWrapper(widgetIdsToQueryIdsToExpression, annotationType, annotationValue);

        return (MapOfLists<Long, Long>) RmiHttpClient.builder()
                .serverBaseURL(this.getServerBaseURL())
                .tenantId(this.getTenantId())
                .path(EJB_URL_PREFIX + "/getQueryIdByAnnotation2")
                .requestObject(reqObj)
                .responseType(new TypeReference<MapOfLists<Long, Long>>() {
                })
                .withUserJWT(this.jwtAuthData)
                .build()
                .execute(SearchQueryException.class);
    }

    /**
     * The exception class handed to execute matches this method's throws clause, as in the other
     * three calls.
     */
    public Map<Long, String> getUpdatedQueryExpression(Map<Long, String> idToQueryExpression, String existingAnnotationTypeName,
            String newAnnotationTypeName) throws SearchQueryException {
        GetUpdatedQueryExpressionRequestWrapper reqObj =
                new GetUpdatedQueryExpressionRequestWrapper(idToQueryExpression, existingAnnotationTypeName, newAnnotationTypeName);

        return (Map<Long, String>) RmiHttpClient.builder()
                .serverBaseURL(this.getServerBaseURL())
                .tenantId(this.getTenantId())
                .path(EJB_URL_PREFIX + "/getUpdatedQueryExpression")
                .requestObject(reqObj)
                .responseType(new TypeReference<Map<Long, String>>() {
                })
                .withUserJWT(this.jwtAuthData)
                .build()
                .execute(SearchQueryException.class);
    }

    /**
     * Same request shape as the nested getQueryIdByAnnotation, but it carries the old and new
     * annotation type names and returns expressions in the same nested map form.
     */
    public MapOfMaps<Long, Long, String> getUpdatedQueryExpression(MapOfMaps<Long, Long, String> widgetIdsToQueryIdsToExpression,
            String existingAnnotationTypeName, String newAnnotationTypeName) throws SearchQueryException {
        GetUpdatedQueryExpression2RequestWrapper reqObj = new GetUpdatedQueryExpression2RequestWrapper(widgetIdsToQueryIdsToExpression,
                existingAnnotationTypeName, newAnnotationTypeName);

        return (MapOfMaps<Long, Long, String>) RmiHttpClient.builder()
                .serverBaseURL(this.getServerBaseURL())
                .tenantId(this.getTenantId())
                .path(EJB_URL_PREFIX + "/getUpdatedQueryExpression2")
                .requestObject(reqObj)
                .responseType(new TypeReference<MapOfMaps<Long, Long, String>>() {
                })
                .withUserJWT(this.jwtAuthData)
                .build()
                .execute(SearchQueryException.class);
    }

}
