/*
 * Wraps three remote operations on the stored EmailConfiguration: read, replace and clear. Each
 * one is a fresh RmiHttpClient request to a path under one fixed prefix, using the base URL and
 * tenant id held by RmiHttpFacade. A JWT set through setUserJWT is attached to every request made
 * after that, so it must be set before the calls that need it. Each call passes
 * ServerInterfaceException.class to execute, which matches its declared throws clause.
 */
package com.soltevo.oci.server.notification.remote;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.soltevo.oci.server.notification.data.EmailConfiguration;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;

public class NotificationConfigRemoteEjbHttpClient extends RmiHttpFacade
{
	private static final String EJB_URL_PREFIX = "/compose/rest/ejb/NotificationConfigRemote";

	/**
	 * Stays null until setUserJWT runs, and is handed to withUserJWT as is on every request.
	 */
	private String jwtAuthData = null;

	public NotificationConfigRemoteEjbHttpClient(String serverRemoteUrl, String tenantId)
	{
		super(serverRemoteUrl, tenantId);
	}

	/**
	 * Returns this so the token can be chained right after construction.
	 */
	public NotificationConfigRemoteEjbHttpClient setUserJWT(String jwtAuthData)
	{
		this.jwtAuthData = jwtAuthData;
		return this;
	}

	public EmailConfiguration getEmailConfiguration() throws ServerInterfaceException
	{
		return RmiHttpClient.builder()
				.serverBaseURL(getServerBaseURL())
				.tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/getEmailConfiguration")
				.responseType(new TypeReference<EmailConfiguration>(){})
				.withUserJWT(jwtAuthData)
				.build()
				.execute(ServerInterfaceException.class);
	}

	public void updateEmailConfiguration(EmailConfiguration emailConfiguration) throws ServerInterfaceException
	{
		// Sends the configuration as the request object and sets no response type, since nothing
		// is returned.
		RmiHttpClient.builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/updateEmailConfiguration")
			.requestObject(emailConfiguration)
			.withUserJWT(jwtAuthData)
			.build()
			.execute(ServerInterfaceException.class);
	}

	public void clearEmailConfiguration() throws ServerInterfaceException
	{
		// Sends no request object, only the path, tenant and token.
		RmiHttpClient.builder()
				.serverBaseURL(getServerBaseURL())
				.tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/clearEmailConfiguration")
				.withUserJWT(jwtAuthData)
				.build()
				.execute(ServerInterfaceException.class);
	}

}
