/*
 * Holds the arguments of reportSamples in package-private fields so they can be sent as one
 * request object to the reportSamples path.
 */
package com.soltevo.oci.performance.api;

import java.util.Map;

class ReportSamplesRequestWrapper {

	long 						dataSourceId;
	String 						sampleType;
	String 						parentKey;
	long 						timestamp; 
	Map<String, String> 		keyToSample;
	long 						leaseTime;

	/**
	 * Leaves every field at 0 or null.
	 */
	public ReportSamplesRequestWrapper() {}
	/**
	 * Stores each argument as given with no checks; the map is kept by reference, so later changes
	 * by the caller show through.
	 */
	ReportSamplesRequestWrapper(long 						dataSourceId,
								String 						sampleType,
								String 						parentKey,
						        long 						timestamp,
						        Map<String, String> 		keyToSample,
						        long 						leaseTime) {
		this.dataSourceId = dataSourceId;
		this.sampleType = sampleType;
		this.parentKey = parentKey;
		this.timestamp = timestamp;
		this.keyToSample = keyToSample;
		this.leaseTime = leaseTime;		
	}



	
}
