/*
 * Client-side proxy for two NAS path sample operations, each sent as an HTTP call under the
 * EmuManagerRemote path prefix with the inherited server URL and tenant. Writing one sample passes
 * its values as string parameters, while reading passes a request object and names the nested
 * result type so the reply can be typed. The token stored by setUserJWT goes on both calls and is
 * null until it is set.
 */
package com.soltevo.oci.performance.naspath.remote;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.oci.performance.naspath.data.EmuManagerException;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

public class EmuManagerRemoteEjbHttpClient extends RmiHttpFacade
{
	private static final String EJB_URL_PREFIX = "/compose/rest/ejb/EmuManagerRemote";
	/**
	 * Starts null and is shared by both calls.
	 */
	private String jwtAuthData;

	public EmuManagerRemoteEjbHttpClient(String serverRemoteUrl, String tenantId) {
		super(serverRemoteUrl, tenantId);
	}

	public EmuManagerRemoteEjbHttpClient setUserJWT(String jwtAuthData) {
		this.jwtAuthData = jwtAuthData;
		return this;
	}

	public void persistNasPathPerfSamples(long id, final String sample, final long timeStamp) throws EmuManagerException {

		// Double-brace initialisation builds an anonymous HashMap subclass; numbers become decimal
		// strings, e.g. id 42 and timeStamp 1000 are sent as "42" and "1000", and a null sample is
		// stored as a null value.
		HashMap<String, String> params = new HashMap<String, String>() {{
			put("id", String.valueOf(id));
			put("sample", sample);
			put("timeStamp", String.valueOf(timeStamp));
		}};
		
		RmiHttpClient.builder()
				.serverBaseURL(getServerBaseURL())
				.tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/persistNasPathPerfSamples")
				.params(params)
				.withUserJWT(jwtAuthData)
				.build()
				.execute(EmuManagerException.class);
}
	
	public Map<Long, SortedMap<Long, List<String>>> getNasPathPerfSamples(Set<Long> objectIds, long fromTime, long toTime) throws EmuManagerException {

		// The id set is passed by reference inside the wrapper, not copied.
		GetNasPathPerfSamplesRequestWrapper reqObj = new GetNasPathPerfSamplesRequestWrapper(objectIds, fromTime, toTime);
        // The TypeReference keeps the generic types, so the reply is read as a map from Long id to
        // a SortedMap of Long keys to string lists rather than raw maps; the unchecked warning is
        // suppressed because the assignment cannot be checked at compile time.
        @SuppressWarnings("unchecked")		
		Map<Long, SortedMap<Long, List<String>>> ret = RmiHttpClient.builder()
				.serverBaseURL(getServerBaseURL())
				.tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/getNasPathPerfSamples")
				.requestObject(reqObj)
				.responseType(new TypeReference<Map<Long, SortedMap<Long, List<String>>>>() {})
				.withUserJWT(jwtAuthData)
				.build()
				.execute(EmuManagerException.class);
        return ret;
	}
}
