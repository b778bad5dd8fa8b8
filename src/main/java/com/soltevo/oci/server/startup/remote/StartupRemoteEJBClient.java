/*
 * Sends one request, to clearAllData under a fixed prefix, using the base URL and tenant id held
 * by RmiHttpFacade. It replaces the read timeout with TIMEOUT_SECONDS for that call only. No JWT
 * is attached, and InternalServerException.class is passed to execute.
 */
package com.soltevo.oci.server.startup.remote;

import com.soltevo.oci.platform.common.InternalServerException;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;

public class StartupRemoteEJBClient extends RmiHttpFacade
{
	private static final String EJB_URL_PREFIX = "/compose/rest/ejb/StartupRemote";
	private static final int TIMEOUT_SECONDS = 60;

	public StartupRemoteEJBClient(String serverBaseURL, String tenantId)
	{
		super(serverBaseURL, tenantId);
	}

	public void clearAllData() throws InternalServerException
	{
		RmiHttpClient.builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/clearAllData")
			.overrideReadTimeoutAndDoNotCreateShutdownHook(TIMEOUT_SECONDS)
			.build()
			.execute(InternalServerException.class);
	}
}
