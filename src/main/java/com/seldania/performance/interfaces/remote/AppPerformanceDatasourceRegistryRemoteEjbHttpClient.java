/*
 * HTTP facade for the server's AppPerformanceDatasourceRegistryRemote endpoint: it registers
 * datasources by package and key with lease and sample times, checks registration, looks up a
 * registered id and removes by id. Each call builds a request from the facade's base URL, the
 * tenant and the optional JWT from setUserJWT, and sets escapeNonAscii. It then sends either a
 * wrapper object or string parameters. The static wrapper classes carry the arguments, and their
 * getters expose each field.
 */
package com.seldania.performance.interfaces.remote;

import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;

import java.util.HashMap;

public class AppPerformanceDatasourceRegistryRemoteEjbHttpClient extends RmiHttpFacade {
	private static final String EJB_URL_PREFIX = "/compose/rest/ejb/AppPerformanceDatasourceRegistryRemote";
	private String jwtAuthData = null;

	public AppPerformanceDatasourceRegistryRemoteEjbHttpClient(String serverRemoteUrl, String tenantId) {
		super(serverRemoteUrl, tenantId);
	}

	public AppPerformanceDatasourceRegistryRemoteEjbHttpClient setUserJWT(String jwtAuthData) {
		this.jwtAuthData = jwtAuthData;
		return this;
	}

	//================= public API ==================================
	public boolean isRegistered(String pckg, String key, long datasourceId, long leaseTime, long sampleTime)  {
		@SuppressWarnings("UnnecessaryLocalVariable")
		IsRegisteredRequestWrapper reqObj = new IsRegisteredRequestWrapper(pckg, key, datasourceId, leaseTime, sampleTime);

		return (boolean) RmiHttpClient.builder()
				.serverBaseURL(getServerBaseURL())
				.tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/isRegistered")
				.requestObject(reqObj)
				.responseClass(Boolean.class)
				.withUserJWT(jwtAuthData)
				.escapeNonAscii(true)
				.build()
				.execute();
	}

	/**
	 * Same request shape as isRegistered but sent to the register path, and the server's boolean
	 * answer is returned.
	 */
	public boolean register(String pckg, String key, long datasourceId, long leaseTime, long sampleTime) {
		@SuppressWarnings("UnnecessaryLocalVariable")
		RegisterRequestWrapper reqObj = new RegisterRequestWrapper(pckg, key, datasourceId, leaseTime, sampleTime);

		return (boolean) RmiHttpClient.builder()
				.serverBaseURL(getServerBaseURL())
				.tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/register")
				.requestObject(reqObj)
				.responseClass(Boolean.class)
				.withUserJWT(jwtAuthData)
				.escapeNonAscii(true)
				.build()
				.execute();
	}

	/**
	 * Sends only package, key and lease time, and returns the server's Long.
	 */
	public Long getRegisterDatasourceId(String pckg, String key, long leaseTime) {
		@SuppressWarnings("UnnecessaryLocalVariable")
		GetRegisterDatasourceIdRequestWrapper reqObj = new GetRegisterDatasourceIdRequestWrapper(pckg, key, leaseTime);

		return (Long) RmiHttpClient.builder()
				.serverBaseURL(getServerBaseURL())
				.tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/getRegisterDatasourceId")
				.requestObject(reqObj)
				.responseClass(Long.class)
				.withUserJWT(jwtAuthData)
				.escapeNonAscii(true)
				.build()
				.execute();
	}

	/**
	 * The id travels as the string form of the long, so 42 becomes "42". No response class is set
	 * and the result is discarded.
	 */
	public void unRegisterById(long datasourceId) {
		HashMap<String, String> params = new HashMap<String, String>()
		{
			{
				put("datasourceId", String.valueOf(datasourceId));
			}
		};

		RmiHttpClient.builder()
				.serverBaseURL(getServerBaseURL())
				.tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/unRegisterById")
				.params(params)
				.withUserJWT(jwtAuthData)
				.escapeNonAscii(true)
				.build()
				.execute();
	}

	//=================== request wrapper classes ==============================

	public static class GetRegisterDatasourceIdRequestWrapper {
		/**
		 * Fields match the three arguments of getRegisterDatasourceId and do not include
		 * datasourceId or sampleTime.
		 */
		private String pckg;
		private String key;
		private long leaseTime;
		/**
		 * Leaves the strings null and the numbers zero.
		 */
		public GetRegisterDatasourceIdRequestWrapper() {
		}

		public GetRegisterDatasourceIdRequestWrapper( String pckg, String key, long leaseTime ) {
			super();
			this.pckg = pckg;
			this.key = key;
			this.leaseTime = leaseTime;
		}
		public String getPckg() {
			return pckg;
		}
		public String getKey() {
			return key;
		}
		public long getLeaseTime() {
			return leaseTime;
		}
	}

	/**
	 * Carries the arguments of isRegistered. Its fields match RegisterRequestWrapper one for one,
	 * but it is a separate type.
	 */
	public static class IsRegisteredRequestWrapper {
		private String pckg;
		private String key;
		private long datasourceId;
		private long leaseTime;
		private long sampleTime;

		public IsRegisteredRequestWrapper() {
		}

		public IsRegisteredRequestWrapper( String pckg, String key, long datasourceId, long leaseTime, long sampleTime ) {
			super();
			this.pckg = pckg;
			this.key = key;
			this.datasourceId = datasourceId;
			this.leaseTime = leaseTime;
			this.sampleTime = sampleTime;
		}

		public String getPckg() {
			return pckg;
		}

		public String getKey() {
			return key;
		}

		public long getDatasourceId() {
			return datasourceId;
		}

		public long getLeaseTime() {
			return leaseTime;
		}

		public long getSampleTime() {
			return sampleTime;
		}
	}

	/**
	 * Carries the arguments of register, in the same order as the constructor parameters.
	 */
	public static class RegisterRequestWrapper {
		private String pckg;
		private String key;
		private long datasourceId;
		private long leaseTime;
		private long sampleTime;
		public RegisterRequestWrapper() {
		}

		public RegisterRequestWrapper( String pckg, String key, long datasourceId, long leaseTime, long sampleTime ) {
			super();
			this.pckg = pckg;
			this.key = key;
			this.datasourceId = datasourceId;
			this.leaseTime = leaseTime;
			this.sampleTime = sampleTime;
		}
		public String getPckg() {
			return pckg;
		}
		public String getKey() {
			return key;
		}
		public long getDatasourceId() {
			return datasourceId;
		}
		public long getLeaseTime() {
			return leaseTime;
		}
		public long getSampleTime() {
			return sampleTime;
		}
	}
}
