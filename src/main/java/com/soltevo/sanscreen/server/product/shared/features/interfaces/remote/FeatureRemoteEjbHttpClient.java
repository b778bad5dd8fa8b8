/*
 * HTTP client that fetches the server's set of FeatureState objects through RmiHttpClient. Each
 * request goes to a fixed FeatureRemote path under the base URL and tenant held by the parent
 * facade, with an optional user JWT attached.
 */
package com.soltevo.sanscreen.server.product.shared.features.interfaces.remote;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.soltevo.sanscreen.server.product.shared.features.interfaces.data.FeatureState;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;

import java.util.Set;

public class FeatureRemoteEjbHttpClient extends RmiHttpFacade {
	private static final String EJB_URL_PREFIX = "/compose/rest/ejb/FeatureRemote";
	/**
	 * Attached to every request made after setUserJWT; it stays null until setUserJWT is called.
	 */
	private String jwtAuthData = null;

	@Deprecated
	public FeatureRemoteEjbHttpClient(final String remoteServerUrl) {
		// Delegates to the two-argument constructor with a null tenant id.
		this(remoteServerUrl, null);
	}

	public FeatureRemoteEjbHttpClient(final String serverRemoteUrl, final String tenantId) {
		super(serverRemoteUrl, tenantId);
	}

	public FeatureRemoteEjbHttpClient setUserJWT(final String jwtAuthData) {
		this.jwtAuthData = jwtAuthData;
		return this;
	}

	/**
	 * Builds a new request on each call and uses the TypeReference to read the response as a Set
	 * of FeatureState. The method is declared to throw ServerInterfaceException, the class handed
	 * to execute.
	 */
	public Set<FeatureState> getFeatureStates() throws ServerInterfaceException {
		return RmiHttpClient.<Set<FeatureState>>builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId()).path(EJB_URL_PREFIX + "/getFeatureStates")
						.responseType(new TypeReference<Set<FeatureState>>() { /* no-op */ }).withUserJWT(this.jwtAuthData).build().execute(ServerInterfaceException.class);
	}

}
