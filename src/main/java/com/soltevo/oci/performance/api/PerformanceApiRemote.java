/*
 * Remote contract through which timestamped samples are reported per namespace and object key,
 * together with calls to clear all data and to map a key to an id.
 */
package com.soltevo.oci.performance.api;

import com.soltevo.oci.platform.common.interfaces.data.performance.PerformanceException;

import java.util.Map;

import javax.ejb.Remote;

@Remote
public interface PerformanceApiRemote {
	final public static String JNDI_NAME = "java:global/compose/PerformanceApiBean!com.soltevo.oci.performance.api.PerformanceApiRemote";
	
	/**
	 * 1000 * 60 * 30 = 1,800,000 ms; the three lease constants share this value.
	 */
	final public static long STORAGE_REGISTRY_LEASE_TIME = 1000 * 60 * 30; // 30 minutes
	final public static long HV_REGISTRY_DEFAULT_LEASE_TIME = 1000 * 60 * 30; // 30 minutes
	final public static long SWITCH_REGISTRY_LEASE_TIME = 1000 * 60 * 30; // 30 minutes
	
	void reportSamples(long sampleId, String sampleNamespace, String objectKey, long timestamp, Map<String, String> samples, long minutes) throws PerformanceException;
	void clearAll() throws Exception;
	Long getIdFromKey(final String namespace, final String keytype, final String key) throws Exception;
}
