/*
 * Client stub that asks the server for its current update timestamps over HTTP and returns them as
 * an UpdateTimes object. A JWT can be set once through the fluent setter and is then sent with
 * every later request from the same instance.
 */
package com.seldania.sanscreen.server.interfaces.remote;

import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.seldania.sanscreen.server.interfaces.data.update.UpdateTimes;

public class UpdateTimeRemoteEjbHttpClient extends RmiHttpFacade {

	private static final String EJB_URL_PREFIX = "/compose/rest/ejb/UpdateTimeRemote";
	
	/**
	 * Stays null until setUserJWT is called, and whatever value it holds is passed to each request
	 * builder.
	 */
	private String jwtAuthData = null;
		
	/**
	 * Legacy constructor.  All other projects should use the 2-argument constructor
	 * @param serverRemoteUrl
	 */
	@Deprecated
	public UpdateTimeRemoteEjbHttpClient(String serverRemoteUrl) {
		// Delegates with a null tenant id.
		this(serverRemoteUrl, null);
	}
	
	public UpdateTimeRemoteEjbHttpClient(String serverRemoteUrl, String tenantId) {
		super(serverRemoteUrl, tenantId);
	}
	
	/**
	 * Returns this, so construction and token setting can be chained in one expression.
	 */
	public UpdateTimeRemoteEjbHttpClient setUserJWT(String jwtAuthData) {
		this.jwtAuthData = jwtAuthData;
		return this;
	}
			
	public UpdateTimes getUpdateTimes() {
		return RmiHttpClient.builder()
				.serverBaseURL(this.getServerBaseURL())
				.tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/getUpdateTimes")
				.responseClass(UpdateTimes.class)
				.withUserJWT(jwtAuthData)
				.build()
				.execute();
	}
	
}
