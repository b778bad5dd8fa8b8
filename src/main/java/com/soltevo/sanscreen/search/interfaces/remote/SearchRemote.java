/*
 * Remote EJB contract for the search service. It offers a free-text search with scores, expression
 * queries over one object type within a time window, attribute and counter retrieval grouped by an
 * attribute, and time-bucketed values per attribute or per metric. Two pairs of overloads test or
 * rewrite saved query expressions against annotations. The flat overloads take a map of query id
 * to expression; the nested ones take widget id to query id to expression and return results keyed
 * by the outer id. SearchRemoteEjbHttpClient exposes the four annotation methods over HTTP.
 */
package com.soltevo.sanscreen.search.interfaces.remote;

import com.soltevo.oci.common.data.DownsampledResults;
import com.soltevo.oci.common.data.GroupByResult;
import com.soltevo.oci.common.data.SearchResults;
import com.soltevo.oci.core.interfaces.MetaDataObjectType;
import com.soltevo.oci.es.ElasticsearchException;
import com.soltevo.oci.es.queryLanguage.SearchQueryParseException;
import com.soltevo.oci.es.search.SearchResultsWithScore;
import com.soltevo.oci.metadata.interfaces.data.AggregationInfo;
import com.soltevo.oci.metadata.interfaces.data.SearchTimeRange;
import com.soltevo.oci.metadata.interfaces.data.enums.AggregateType;
import com.soltevo.sanscreen.search.interfaces.data.SearchException;
import com.soltevo.sanscreen.search.interfaces.data.SearchQueryException;
import com.seldania.commons.util.MapOfLists;
import com.seldania.commons.util.MapOfMaps;
import com.seldania.sanscreen.server.annotation.sessions.UserDataException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.ejb.Remote;

/**
 * SearchRemote
 * <p/>
 * This is the remote interface for the Search EJB.
 */


@Remote
public interface SearchRemote {
    /**
     * JNDI name clients use to look up the bean that implements this interface.
     */
    String JNDI_NAME = "java:global/compose/SearchBean!com.soltevo.sanscreen.search.interfaces.remote.SearchRemote";

    /**
     * Takes both a query string and an explicit id collection, a time window as two longs, and
     * offset and limit for paging. It can throw both search-engine and user-data exceptions.
     */
    GroupByResult getObjectTypeAttributesAndCountersWithGroupBy(MetaDataObjectType objectType, String linkQuery, Collection<Long> objectIds,
            Set<String> outputFields, String groupByAttribute, boolean includeExtraCounters, String sortAttribute, long startTime, long endTime,
            int offset, int limit, Map<String, AggregationInfo> extraCounters, AggregateType aggregateType)
            throws ElasticsearchException, UserDataException;

    /**
     * The public modifier changes nothing, since interface methods are public anyway; the results
     * carry a score.
     */
    public SearchResultsWithScore search(String query) throws SearchException, SearchQueryParseException;

    /**
     * Takes the time window as a SearchTimeRange object; the next overload takes the same window
     * as two long bounds.
     */
    SearchResults runObjectTypeQuery(MetaDataObjectType objectType, String expression, String language, Integer offset, Integer limit,
            SearchTimeRange searchTimeRange) throws SearchQueryException;

    SearchResults runObjectTypeQuery(MetaDataObjectType objectType, String expression, String language, Integer offset, Integer limit,
            long searchTimeRangeStart, long searchTimeRangeEnd) throws SearchQueryException;

    /**
     * Flat form: each entry maps a query id to its expression, and the result is a collection of
     * Long ids for the given annotation type and value.
     */
    Collection<Long> getQueryIdByAnnotation(Map<Long, String> idToQueryExpression, String annotationType, String annotationValue);

    /**
     * Nested form: the answer is a MapOfLists keyed by the outer Long of the input map.
     */
    MapOfLists<Long, Long> getQueryIdByAnnotation(MapOfMaps<Long, Long, String> widgetIdsToQueryIdsToExpression, String annotationType,
            String annotationValue);

    /**
     * Returns a map with the same key type, carrying expressions rewritten for the existing and
     * new annotation type names. Unlike its nested overload below, it declares
     * SearchQueryException.
     */
    Map<Long, String> getUpdatedQueryExpression(Map<Long, String> idToQueryExpression, String existingAnnotationTypeName,
            String newAnnotationTypeName) throws SearchQueryException;

    MapOfMaps<Long, Long, String> getUpdatedQueryExpression(MapOfMaps<Long, Long, String> widgetIdsToQueryIdsToExpression,
            String existingAnnotationTypeName, String newAnnotationTypeName);

    /**
     * Declared to return a LinkedHashMap, so the iteration order set by the implementation
     * survives the remote call; keys are raw Comparable values.
     */
    LinkedHashMap<Comparable, DownsampledResults> getValuesByAttribute(MetaDataObjectType objectType,
                                                                       String attribute,
                                                                       String query,
                                                                       Collection<Long> objIds,
                                                                       String orderBy,
                                                                       AggregationInfo info,
                                                                       boolean order,
                                                                       Integer from,
                                                                       long startTime,
                                                                       long endTime,
                                                                       int maxData,
                                                                       boolean tenantAwareTimes) throws Exception;

    /**
     * Lightweight search interface that returns counter values in an array, indexed by time slice.
     * The result is only an array of counters at various timestamps, no additional information is included
     */
    public DownsampledResults getObjectTypeSamplesByMetric(MetaDataObjectType type,
                                                           final String metric,
                                                           String filters,
                                                           long startTime,
                                                           final long endTime,
                                                           final int maxDataPoints,
                                                           final boolean tenantAwareTimes) throws Exception;

}
