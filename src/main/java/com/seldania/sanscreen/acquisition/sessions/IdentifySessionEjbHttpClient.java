/*
 * Calls remote identify-session operations over HTTP, with one request per public method. Each
 * method builds a single-use RmiHttpClient from the base URL and tenant ID held by the
 * RmiHttpFacade superclass. It adds a path under the shared prefix and the JWT last stored by
 * setUserJWT, then executes it with AcqIdentifyException.class, the checked exception each method
 * declares. The two getters and setStorageIp send their arguments as a string parameter map.
 * setVolumeIdentifierToName sends a wrapper object instead. The token is read at each call, so
 * setUserJWT must run before a request that should carry it.
 */
package com.seldania.sanscreen.acquisition.sessions;

import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.seldania.sanscreen.acquisition.identify.AcqIdentifyException;

import java.util.HashMap;
import java.util.Map;

public class IdentifySessionEjbHttpClient extends RmiHttpFacade {
	/**
	 * Every request path is this prefix plus the operation name, e.g.
	 * "/compose/rest/ejb/IdentifySession" + "/getStorageIp".
	 */
	private static String EJB_URL_PREFIX = "/compose/rest/ejb/IdentifySession";

	// The user's JWT auth data. By default it is set
	// to null.
	private String jwtAuthData = null;

	@Deprecated
	public IdentifySessionEjbHttpClient(String serverRemoteUrl) {
		// Delegates with a null tenant ID.
		this(serverRemoteUrl, null);
	}

	public IdentifySessionEjbHttpClient(String serverRemoteUrl, String tenantId) {
		super(serverRemoteUrl, tenantId);
	}

	/**
	 * Returns this so it can be chained onto the constructor; a later call replaces the token for
	 * all following requests.
	 */
	public IdentifySessionEjbHttpClient setUserJWT(String jwtAuthData) {
		this.jwtAuthData = jwtAuthData;
		return this;
	}

    public String getStorageIp(final String storageIdentifier) throws AcqIdentifyException {
        // Double-brace initialization creates an anonymous HashMap subclass, which also holds a
        // reference to this client.
        Map<String, String> params = new HashMap<String, String>() {{
            put("storageIdentifier", storageIdentifier);
        }};

        // responseClass(String.class) pairs with this cast; execute's result is cast to the
        // declared return type.
        return (String) RmiHttpClient.builder()
        		.serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
        		.path(EJB_URL_PREFIX + "/getStorageIp")
        		.params(params)
        		.responseClass(String.class)
                .withUserJWT(jwtAuthData)
        		.build()
                .execute(AcqIdentifyException.class);
    }

    public Map getVolumeIdentifierToName(final String storageIdentifier) throws AcqIdentifyException {
        Map<String, String> params = new HashMap<String, String>() {{
            put("storageIdentifier", storageIdentifier);
        }};

        // The response is a raw Map, so key and value types are not checked here.
        return (Map) RmiHttpClient.builder()
        		.serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
        		.path(EJB_URL_PREFIX + "/getVolumeIdentifierToName")
        		.params(params)
        		.responseClass(Map.class)
                .withUserJWT(jwtAuthData)
        		.build()
                .execute(AcqIdentifyException.class);
    }

    public void setStorageIp(final String storageIdentifier, final String storageIp) throws AcqIdentifyException {
        Map<String, String> params = new HashMap<String, String>() {{
            put("storageIdentifier", storageIdentifier);
            put("storageIp", storageIp);
        }};

        // No responseClass is set and any result is discarded, since the operation only writes.
        RmiHttpClient.builder()
        		.serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
        		.path(EJB_URL_PREFIX + "/setStorageIp")
        		.params(params)
                .withUserJWT(jwtAuthData)
        		.build()
                .execute(AcqIdentifyException.class);
    }

    public void setVolumeIdentifierToName(final String storageIdentifier, final Map volumeIdentifierToName) throws AcqIdentifyException {
        // Unlike the other calls, both arguments travel together as one wrapper passed to
        // requestObject rather than as string parameters.
        SetVolumeIdentifierToNameRequestWrapper requestWrapper = new SetVolumeIdentifierToNameRequestWrapper(
                storageIdentifier,
                volumeIdentifierToName);

        RmiHttpClient.builder()
        		.serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
        		.path(EJB_URL_PREFIX + "/setVolumeIdentifierToName")
        		.requestObject(requestWrapper)
                .withUserJWT(jwtAuthData)
        		.build()
                .execute(AcqIdentifyException.class);
    }

    /**
     * Carries the two arguments of setVolumeIdentifierToName; fields are set only by the
     * two-argument constructor, and the no-argument one leaves both null.
     */
    public static class SetVolumeIdentifierToNameRequestWrapper {
        private String storageIdentifier;
        private Map volumeIdentifierToName;

        public SetVolumeIdentifierToNameRequestWrapper() {
        }

        public SetVolumeIdentifierToNameRequestWrapper(String storageIdentifier, Map volumeIdentifierToName) {
            this.storageIdentifier = storageIdentifier;
            this.volumeIdentifierToName = volumeIdentifierToName;
        }

        public String getStorageIdentifier() {
            return storageIdentifier;
        }

        public Map getVolumeIdentifierToName() {
            return volumeIdentifierToName;
        }
    }
}
