/*
 * Remote contract for reading stored performance data by metadata object type. Summaries come in
 * three forms: per object id for given ids, the same with an ElasticContext, or one map of Stats
 * per key for the whole context. Hourly and per-port summaries come back as strings, and switch
 * port stats come back as a Guava Table. The Elasticsearch-backed calls declare
 * ElasticsearchException, and the others declare Exception.
 */
package com.soltevo.oci.performance.retrieval;

import com.google.common.collect.Table;
import com.soltevo.oci.common.data.PerformanceResults;
import com.soltevo.oci.common.data.Stats;
import com.soltevo.oci.core.interfaces.MetaDataObjectType;
import com.soltevo.oci.es.ElasticContext;
import com.soltevo.oci.es.ElasticsearchException;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.ejb.Remote;

@Remote
public interface PerformanceRetrievalRemote {
	final public static String JNDI_NAME = "java:global/compose/PerformanceRetrievalBean!com.soltevo.oci.performance.retrieval.PerformanceRetrievalRemote";
	Map<Long, Map<String, Stats>>	getSummaries (MetaDataObjectType objectType, Collection<Long> objectIds, Collection<String> keys, long startTime, long endTime) throws Exception;
	Map<Long, Map<String, Stats>>	getSummaries (MetaDataObjectType objectType, ElasticContext context, Collection<Long> objectIds, Collection<String> keys, long startTime, long endTime) throws Exception;
	/**
	 * Has no object id list, so the result is a single map from key to Stats rather than one map
	 * per object.
	 */
	Map<String, Stats>				getSummaries (MetaDataObjectType objectType, ElasticContext context, Collection<String> keys, long startTime, long endTime) throws Exception;
	PerformanceResults	getObjectTypeSamples(MetaDataObjectType objectTypeName, String objectKey, long startTime, long endTimt, int interval, boolean perDevice) throws Exception;
	/**
	 * Rows of the returned Table are Long ids and columns are stat names, taken from statNames.
	 */
	Table<Long, String, Stats> getAggregatedSwitchPortStats(final ElasticContext esctx, final Map<Long, Set<Long>> switchid2ports, final long startTime, final long endTime, final Collection<String> statNames) throws Exception;
	String getSummariesByHour(MetaDataObjectType objectType, ElasticContext esCtx, Set<String> ruleNames, Set<Long> objectIds, long startTime, long endTime) throws ElasticsearchException;
	/**
	 * Returns the ids of the given type that have performance data between startTime and endTime.
	 */
	Set<Long> getObjectIdsContainingPerformance(MetaDataObjectType objectType, ElasticContext esCtx, long startTime, long endTime) throws ElasticsearchException;
	Map<Long, String> getPortSummariesByDeviceByHour(ElasticContext esCtx, Set<String> ruleNames, Map<Long, Set<Long>> devicePorts, long startTime, long endTime) throws ElasticsearchException;
	/**
	 * Returns a boxed Long.
	 */
	Long getLatestPerformanceTimestamp(MetaDataObjectType objectType, boolean suppressExceptions) throws ElasticsearchException;
}
