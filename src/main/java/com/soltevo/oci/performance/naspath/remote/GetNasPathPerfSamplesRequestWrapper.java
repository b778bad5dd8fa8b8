/*
 * Holds the object ids and time range for getNasPathPerfSamples so they travel as one request
 * object; the id set is kept by reference.
 */
package com.soltevo.oci.performance.naspath.remote;

import java.util.Set;

class GetNasPathPerfSamplesRequestWrapper
{
	Set<Long> objectIds;
	long fromTime;
	long toTime;

	public GetNasPathPerfSamplesRequestWrapper() {}
	
	GetNasPathPerfSamplesRequestWrapper(Set<Long> objectIds, long fromTime, long toTime) {
		this.objectIds = objectIds;
		this.fromTime = fromTime;
		this.toTime = toTime;		
	}
}
