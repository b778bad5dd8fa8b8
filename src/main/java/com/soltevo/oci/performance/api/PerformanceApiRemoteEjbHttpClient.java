/*
 * Client-side proxy that turns two performance-reporting operations into HTTP calls under one
 * fixed EJB path prefix, using the server URL and tenant inherited from RmiHttpFacade. The token
 * stored by setUserJWT is attached to both calls, so calls made before it is set pass a null
 * token.
 */
package com.soltevo.oci.performance.api;

import com.soltevo.oci.platform.common.interfaces.data.performance.PerformanceException;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;

import java.util.Map;

public class PerformanceApiRemoteEjbHttpClient extends RmiHttpFacade {

	private static final String EJB_URL_PREFIX = "/compose/rest/ejb/PerformanceApiRemote";
	/**
	 * Null until setUserJWT is called; the same value is read by both reportSamples and clearAll.
	 */
	private String                jwtAuthData  = null;

	
	public PerformanceApiRemoteEjbHttpClient(String serverRemoteUrl, String tenantId) {
		super(serverRemoteUrl, tenantId);
	}

	/**
	 * Returns this so the token can be set in the same expression as the constructor.
	 */
	public PerformanceApiRemoteEjbHttpClient setUserJWT(String jwtAuthData) {
		this.jwtAuthData = jwtAuthData;
		return this;
	}

	
	public void reportSamples(long dataSourceId, String sampleType, String parentKey, long timestamp, Map<String, String> keyToSample, long leaseTime) throws PerformanceException {

		// Bundles all six arguments into one request object; the keyToSample map is stored by
		// reference, not copied.
		ReportSamplesRequestWrapper reqObj = new ReportSamplesRequestWrapper(dataSourceId, sampleType, parentKey, timestamp, keyToSample, leaseTime);
		RmiHttpClient.builder()
				.serverBaseURL(getServerBaseURL())
				.tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/reportSamples")
				.requestObject(reqObj)
				.withUserJWT(jwtAuthData)
				.escapeNonAscii(true)
				.build()
				.execute(PerformanceException.class);
	}


	/**
	 * Sends no request object, only the path, tenant and token.
	 */
	public void clearAll() throws Exception {

		RmiHttpClient.builder()
				.serverBaseURL(getServerBaseURL())
				.tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/clearAll")
				.withUserJWT(jwtAuthData)
				.escapeNonAscii(true)
				.build()
				.execute(Exception.class);
	}

	
}
