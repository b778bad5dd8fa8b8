/*
 * Packs the six getObjectTypeSamples arguments into one object that
 * PerformanceRetrievalRemoteEjbHttpClient sends as its request object.
 */
package com.soltevo.oci.performance.retrieval;

import com.soltevo.oci.core.interfaces.MetaDataObjectType;

class GetObjectTypeSamplesRequestWrapper
{
	MetaDataObjectType metaDataObjectType;
	String id;
	long fromTime;
	long toTime;
	int maxNumberOfDataPoints;
	boolean normalizeDataPoints;

	/**
	 * Leaves every field at 0, false or null.
	 */
	public GetObjectTypeSamplesRequestWrapper() {}
	
	/**
	 * Copies each argument as given with no range checks, so for example a fromTime later than
	 * toTime is passed on unchanged.
	 */
	public GetObjectTypeSamplesRequestWrapper(MetaDataObjectType metaDataObjectType, String id, long fromTime, long toTime, int maxNumberOfDataPoints, boolean normalizeDataPoints) {
		this.metaDataObjectType = metaDataObjectType;
		this.id = id;
		this.fromTime = fromTime;
		this.toTime = toTime;		
		this.maxNumberOfDataPoints = maxNumberOfDataPoints;
		this.normalizeDataPoints = normalizeDataPoints;
	}
}
