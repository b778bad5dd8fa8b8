/*
 * HTTP client for the remote SearchRemote paths. It sends query expressions keyed by id, together
 * with either an annotation type and value or an old and new annotation type name, and gets back
 * ids or updated expressions. Each public method packs its three arguments into a matching static
 * request wrapper and sends it as the request object to its own path. It reads the reply through a
 * TypeReference so that generic collection and map types survive. The flat-map and MapOfMaps
 * overloads share Java names but use distinct paths, the nested ones ending in 2. All four use the
 * token last set and report failures as SearchQueryException.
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

/**
 * Only silences the inspection that a parameter always receives the same value; behavior is
 * unaffected.
 */
@SuppressWarnings({"SameParameterValue"})
public class SearchRemoteEjbHttpClient extends RmiHttpFacade {

    // Every endpoint path is this prefix plus a method-specific suffix, so changing it moves all
    // four calls at once.
    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/SearchRemote";

    // Shared by all four calls on this instance; null until setUserJWT sets it, after which every
    // later request carries it.
    private String jwtAuthData = null;

    public SearchRemoteEjbHttpClient(String serverRemoteUrl, String tenantId) {
        super(serverRemoteUrl, tenantId);
     }
    
    // Returns this for chaining, e.g. client.setUserJWT(token).getUpdatedQueryExpression(map,
    // oldName, newName).
    public SearchRemoteEjbHttpClient setUserJWT(String jwtAuthData) {
    	this.jwtAuthData =  jwtAuthData; return this;
    }

    // Sends a flat id-to-expression map with the annotation type and value. The reply is read as
    // Collection<Long> through a TypeReference, because a class literal cannot carry the element
    // type.
    public Collection<Long> getQueryIdByAnnotation(
            Map<Long, String> idToQueryExpression,
            String annotationType,
            String annotationValue) throws SearchQueryException {

        GetQueryIdByAnnotationRequestWrapper reqObj = new GetQueryIdByAnnotationRequestWrapper(idToQueryExpression, annotationType, annotationValue);
        return RmiHttpClient.<Collection<Long>>builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getQueryIdByAnnotation")
                .requestObject(reqObj)
                .responseType(new TypeReference<Collection<Long>>() {})
                .withUserJWT(jwtAuthData)
                .build()
                .execute(SearchQueryException.class);
    }

    // Nested variant keyed first by widget id, then by query id. It posts to the
    // getQueryIdByAnnotation2 path, so the request is kept apart from the flat overload, and reads
    // the reply as a MapOfLists<Long, Long>.
    public MapOfLists<Long, Long> getQueryIdByAnnotation(
            MapOfMaps<Long, Long, String> widgetIdsToQueryIdsToExpression,
            String annotationType,
            String annotationValue) throws SearchQueryException {
        GetQueryIdByAnnotation2RequestWrapper reqObj = new GetQueryIdByAnnotation2RequestWrapper(widgetIdsToQueryIdsToExpression, annotationType, annotationValue);
        return RmiHttpClient.<MapOfLists<Long, Long>>builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getQueryIdByAnnotation2")
                .requestObject(reqObj)
                .responseType(new TypeReference<MapOfLists<Long, Long>>() {})
                .withUserJWT(jwtAuthData)
                .build()
                .execute(SearchQueryException.class);
    }

    // Sends the flat id-to-expression map with the existing and new annotation type names, and
    // reads back a Map<Long, String> of expressions keyed by id.
    public Map<Long, String> getUpdatedQueryExpression(
            Map<Long, String> idToQueryExpression,
            String existingAnnotationTypeName,
            String newAnnotationTypeName) throws SearchQueryException {
        GetUpdatedQueryExpressionRequestWrapper reqObj = new GetUpdatedQueryExpressionRequestWrapper(idToQueryExpression, existingAnnotationTypeName, newAnnotationTypeName);
        return RmiHttpClient.<Map<Long, String>>builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getUpdatedQueryExpression")
                .requestObject(reqObj)
                .responseType(new TypeReference<Map<Long, String>>() {})
                .withUserJWT(jwtAuthData)
                .build()
                .execute(SearchQueryException.class);
    }

    // Nested counterpart of the flat method: posts to getUpdatedQueryExpression2 and reads a
    // MapOfMaps<Long, Long, String> with the same two-level key shape as its input.
    public MapOfMaps<Long, Long, String> getUpdatedQueryExpression(
            MapOfMaps<Long, Long, String> widgetIdsToQueryIdsToExpression,
            String existingAnnotationTypeName,
            String newAnnotationTypeName) throws SearchQueryException {
        GetUpdatedQueryExpression2RequestWrapper reqObj = new GetUpdatedQueryExpression2RequestWrapper(widgetIdsToQueryIdsToExpression, existingAnnotationTypeName, newAnnotationTypeName);
        return RmiHttpClient.<MapOfMaps<Long, Long, String>>builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getUpdatedQueryExpression2")
                .requestObject(reqObj)
                .responseType(new TypeReference<MapOfMaps<Long, Long, String>>() {})
                .withUserJWT(jwtAuthData)
                .build()
                .execute(SearchQueryException.class);
    }

    // Request body for getQueryIdByAnnotation. With Jackson, whose TypeReference this client uses,
    // the getter names define the JSON property names, so renaming a getter changes what is sent.
    static public class GetQueryIdByAnnotationRequestWrapper {
        private Map<Long, String> idToQueryExpression;
        private String annotationType;
        private String annotationValue;
        /**
         * Public no-argument constructor lets a JSON mapper create an empty instance when reading
         * this body.
         */
        public GetQueryIdByAnnotationRequestWrapper() {

        }
        public GetQueryIdByAnnotationRequestWrapper(
                Map<Long, String> idToQueryExpression,
                String annotationType,
                String annotationValue) {
            // Stores the caller's map reference without copying, so the map is serialized in
            // whatever state it has when execute runs.
            this.idToQueryExpression = idToQueryExpression;
            this.annotationType = annotationType;
            this.annotationValue = annotationValue;
        }

        public Map<Long, String> getIdToQueryExpression() {
            return idToQueryExpression;
        }

        public String getAnnotationType() {
            return annotationType;
        }

        public String getAnnotationValue() {
            return annotationValue;
        }
    }
    // Request body for the nested getQueryIdByAnnotation2 path. Its getters fix the property
    // names, and its empty constructor serves deserialization, as in the flat wrapper.
    static public class GetQueryIdByAnnotation2RequestWrapper {
        private MapOfMaps<Long, Long, String> widgetIdsToQueryIdsToExpression;
        private String annotationType;
        private String annotationValue;
        public GetQueryIdByAnnotation2RequestWrapper() {

        }
        public GetQueryIdByAnnotation2RequestWrapper(
                MapOfMaps<Long, Long, String> widgetIdsToQueryIdsToExpression,
                String annotationType,
                String annotationValue) {
            this.widgetIdsToQueryIdsToExpression = widgetIdsToQueryIdsToExpression;
            this.annotationType = annotationType;
            this.annotationValue = annotationValue;
        }

        public MapOfMaps<Long, Long, String> getWidgetIdsToQueryIdsToExpression() {
            return widgetIdsToQueryIdsToExpression;
        }

        public String getAnnotationType() {
            return annotationType;
        }

        public String getAnnotationValue() {
            return annotationValue;
        }
    }
    // Request body for getUpdatedQueryExpression, carrying the existing and new annotation type
    // names alongside the flat map.
    static public class GetUpdatedQueryExpressionRequestWrapper {
        private Map<Long, String> idToQueryExpression;
        private String existingAnnotationTypeName;
        private String newAnnotationTypeName;
        public GetUpdatedQueryExpressionRequestWrapper() {

        }
        public GetUpdatedQueryExpressionRequestWrapper(
                Map<Long, String> idToQueryExpression,
                String existingAnnotationTypeName,
                String newAnnotationTypeName) {
            this.idToQueryExpression = idToQueryExpression;
            this.existingAnnotationTypeName = existingAnnotationTypeName;
            this.newAnnotationTypeName = newAnnotationTypeName;
        }

        public Map<Long, String> getIdToQueryExpression() {
            return idToQueryExpression;
        }

        public String getExistingAnnotationTypeName() {
            return existingAnnotationTypeName;
        }

        public String getNewAnnotationTypeName() {
            return newAnnotationTypeName;
        }
    }

    // Request body for getUpdatedQueryExpression2, pairing the nested widget-to-query map with the
    // existing and new annotation type names.
    static public class GetUpdatedQueryExpression2RequestWrapper {
        private MapOfMaps<Long, Long, String> widgetIdsToQueryIdsToExpression;
        private String existingAnnotationTypeName;
        private String newAnnotationTypeName;
        public GetUpdatedQueryExpression2RequestWrapper() {

        }
        public GetUpdatedQueryExpression2RequestWrapper(
                MapOfMaps<Long, Long, String> widgetIdsToQueryIdsToExpression,
                String existingAnnotationTypeName,
                String newAnnotationTypeName) {
            this.widgetIdsToQueryIdsToExpression = widgetIdsToQueryIdsToExpression;
            this.existingAnnotationTypeName = existingAnnotationTypeName;
            this.newAnnotationTypeName = newAnnotationTypeName;
        }

        public MapOfMaps<Long, Long, String> getWidgetIdsToQueryIdsToExpression() {
            return widgetIdsToQueryIdsToExpression;
        }

        /**
         * These two getters give the body its existingAnnotationTypeName and newAnnotationTypeName
         * properties, the same names used by the flat wrapper.
         */
        public String getExistingAnnotationTypeName() {
            return existingAnnotationTypeName;
        }

        public String getNewAnnotationTypeName() {
            return newAnnotationTypeName;
        }
    }
}
