/*
 * Fetches Context objects from the server over HTTP. Each method builds a request under the
 * ContextManagement path, using the base URL and tenant from the parent facade and the JWT last
 * given to setUserJWT, then casts the response to Context. The JWT is read at call time, so
 * setUserJWT must be called before the calls that should carry it.
 */
package com.seldania.sanscreen.server.interfaces.remote;

import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.seldania.sanscreen.server.interfaces.data.Context;

import java.util.Date;
import java.util.HashMap;

public class ContextManagementEjbHttpClient extends RmiHttpFacade {

	private static final String EJB_URL_PREFIX = "/compose/rest/ejb/ContextManagement";
	private String jwtAuthData = null;

	/**
	 * Deprecated: Use {@link #ContextManagementEjbHttpClient(String, String)} instead.
	 */
	@Deprecated
	public ContextManagementEjbHttpClient(String serverRemoteUrl) {
		// Passes a null tenant id to the two-argument constructor.
		this(serverRemoteUrl, null);
	}

	public ContextManagementEjbHttpClient(String serverRemoteUrl, String tenantId) {
		super(serverRemoteUrl, tenantId);
	}

	public ContextManagementEjbHttpClient setUserJWT(String jwtAuthData) {
		this.jwtAuthData = jwtAuthData;
		return this; // for fluent usage
	}
	
	public Context getTaskContext(long taskId, int actionOrder) {
		// Double-brace initialization creates an anonymous HashMap subclass, which is why the
		// serial warning is suppressed; both values are sent as strings.
		@SuppressWarnings("serial")
		HashMap<String, String> params = new HashMap<String, String>() {
			{
				put("taskId", String.valueOf(taskId));
				put("actionOrder", String.valueOf(actionOrder));
	            }};
		
		return (Context) RmiHttpClient.builder()
				.serverBaseURL(getServerBaseURL())
				.tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/getTaskContext")
				.params(params)
				.responseClass(Context.class)
				.withUserJWT(jwtAuthData)
				.build().execute();
	}

	
	public Context getCurrentContext() {
		return (Context) RmiHttpClient.builder()
				.serverBaseURL(getServerBaseURL())
				.tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/getCurrentContext")
				.responseClass(Context.class)
				.withUserJWT(jwtAuthData)
				.build().execute();	
	}
	
	/**
	 * Unlike the other two calls, the Date goes as the request body rather than as parameters.
	 */
	public Context getTimeContext(Date time) {
		return (Context) RmiHttpClient.builder()
				.serverBaseURL(getServerBaseURL())
				.tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/getTimeContext")
                .requestObject(time)
                .responseClass(Context.class)
                .withUserJWT(jwtAuthData)
                .build().execute();
	}
}
