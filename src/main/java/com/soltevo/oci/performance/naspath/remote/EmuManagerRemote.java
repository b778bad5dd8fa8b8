/*
 * Remote contract that stores sample text per object id with a timestamp, and reads samples back
 * for a set of ids over a time range, giving each id a SortedMap whose Long keys iterate in
 * ascending order.
 */
package com.soltevo.oci.performance.naspath.remote;

import com.soltevo.oci.performance.naspath.data.EmuManagerException;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import javax.ejb.Remote;

@Remote
public interface EmuManagerRemote {
	final public static String JNDI_NAME = "java:global/compose/EmuManagerBean!com.soltevo.oci.performance.naspath.remote.EmuManagerRemote";
	
	public void persistNasPathPerfSamples(final long objectId, final String samples, long timestamp) throws EmuManagerException;
	public Map<Long, SortedMap<Long, List<String>>> getNasPathPerfSamples (Set<Long> objectIds, long startTime, long endTime) throws EmuManagerException;
}
