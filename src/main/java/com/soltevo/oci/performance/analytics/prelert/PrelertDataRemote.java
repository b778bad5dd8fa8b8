/*
 * Remote EJB contract for managing analysed objects and reading their stats and anomalies,
 * published under JNDI_NAME. Most lookups come in two overloads: one keyed by the id that
 * addObject returns, and one keyed by object type plus object id. Every method declares a plain
 * Exception.
 */
package com.soltevo.oci.performance.analytics.prelert;

import com.seldania.sanscreen.types.ObjectType;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.ejb.Remote;

@Remote
public interface PrelertDataRemote {
	final public static String JNDI_NAME = "java:global/compose/PrelertDataBean!com.soltevo.oci.performance.analytics.prelert.PrelertDataRemote";

	/**
	 * Returns the long id that removeObject, getObject(Long) and the id-based stats and anomaly
	 * calls take.
	 */
	long addObject(ObjectType objectType, Long objectId) throws Exception;
	void removeObject(Long id) throws Exception;
	Collection<PrelertObject> getObjects() throws Exception;
	PrelertObject getObject(Long id) throws Exception;
	PrelertObject getObject(ObjectType objectType, Long objectId) throws Exception;
	Map<Long, PrelertObject> getObjects(ObjectType objectType, Set<Long> objectIds) throws Exception;
	Map<String,Object> getObjectStats(final Long id) throws Exception;
	Map<Long,Map<String,Object>> getObjectsStats(final Collection<Long> ids) throws Exception;
	Map<String, Object> getObjectStats(ObjectType objectType, Long objectId) throws Exception;
	/**
	 * startTime and endTime are passed as longs and bound the period searched.
	 */
	Collection<Anomaly> getAnomalies(Long id, long startTime, long endTime) throws Exception;
	Collection<Anomaly> getAnomalies(ObjectType objectType, Long objectId, long startTime, long endTime) throws Exception;
	Map<Long,Map<String,Object>> getWorstAnomalyScoreForJobs(long startTime, long endTime, Collection<Long> jobIds) throws Exception;
	Map<Long, PrelertSummaryResult> getAnomalySummariesForAllJobs(long startTime, long endTime) throws Exception;
	Map<Long, PrelertSummaryResult> getAnomalySummaries(Collection<Long> ids,long startTime, long endTime ) throws Exception;
	/**
	 * Takes a single anomalyTime rather than a range.
	 */
	Anomaly getAnomalyObjects(Long id, long anomalyTime) throws Exception;
	Anomaly getAnomalyObjects(ObjectType objectType, Long objectId, long anomalyTime) throws Exception;

}
