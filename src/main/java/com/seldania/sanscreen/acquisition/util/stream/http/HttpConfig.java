/*
 * Immutable connection settings for an HTTP data source (host, port, scheme, authentication,
 * threads, timeouts, retries, request-body recording and header masking), created only through the
 * nested Builder. The Builder holds defaults, can be seeded from an existing config to derive a
 * changed copy, and checks the host and resolves the port when build() is called. HttpEnv later
 * reads isRecordRequestBody and isMaskedHeader to decide which bodies are read, written and
 * compared, and which header values are hidden.
 */
package com.seldania.sanscreen.acquisition.util.stream.http;

import com.google.common.collect.ImmutableSet;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpHost;

public class HttpConfig {

	public static enum HttpAuth {
		NONE,
		BASIC
	}

	/**
	 * These header names are masked by default: every new Builder() starts with them, so a built
	 * config hides the Authorization value unless it was built from a Builder(HttpConfig) copy
	 * that lacked it.
	 */
	public static final String[] DEFAULT_MASKED_HEADERS = { HttpHeaders.AUTHORIZATION };

	private static final int DEFAULT_TIMEOUT_MS = 0;

	private static final int DEFAULT_RETRY_COUNT = 0;
	private static final int DEFAULT_RETRY_WAIT_INTERVAL_MS = 100;
	
	private static final String HTTP_SCHEME = "http";
	private static final String HTTPS_SCHEME = "https";

	/**
	 * Combines host, resolved port and scheme in one object; getUsesHttps and the copy constructor
	 * derive the HTTPS flag back from the scheme name, so no separate flag is stored.
	 */
	private final HttpHost httpHost;
	private final HttpAuth httpAuth;
	private final String username;
	private final String password;
	private final int threadCount;
	private final boolean ignoreCertificateCheck;
	private final int timeoutMs;
	private final int retryCount;
	private final int retryWaitIntervalMs;
	private final boolean recordRequestBody;
	/**
	 * Copied into an immutable set in the constructor, so later addMaskedHeaders calls on the same
	 * Builder do not change a config that was already built.
	 */
	private final ImmutableSet<String> maskedHeaders;

	private HttpConfig(String host, int port, boolean useHttps, HttpAuth httpAuth, String username, String password,
			int threadCount, boolean ignoreCertificateCheck, int timeoutMs, int retryCount, int retryWaitIntervalMs,
			boolean recordRequestBody, Set<String> maskedHeaders) {
		// The boolean picks the scheme, e.g. useHttps true with host "h" and port 443 gives an
		// HttpHost with scheme "https".
		this.httpHost = new HttpHost(host, port, useHttps ? HTTPS_SCHEME : HTTP_SCHEME);
		this.httpAuth = httpAuth;
		this.username = username;
		this.password = password;
		this.threadCount = threadCount;
		this.ignoreCertificateCheck = ignoreCertificateCheck;
		this.timeoutMs = timeoutMs;
		this.retryCount = retryCount;
		this.retryWaitIntervalMs = retryWaitIntervalMs;
		this.recordRequestBody = recordRequestBody;
		this.maskedHeaders = ImmutableSet.copyOf(Objects.requireNonNull(maskedHeaders));
	}
	
	public HttpHost getHttpHost() {
		return httpHost;
	}
	public String getHostUri() {
		return httpHost.toURI();
	}
	public HttpAuth getHttpAuth() {
		return httpAuth;
	}
	public boolean getUsesHttps() {
		return HTTPS_SCHEME.equals(httpHost.getSchemeName());
	}
	public String getUsername() {
		return username;
	}
	public String getPassword() {
		return password;
	}
	public int getThreadCount() {
		return threadCount;
	}
	public boolean isIgnoreCertificateCheck() {
		return ignoreCertificateCheck;
	}
	public int getTimeoutMs() {
		return timeoutMs;
	}
	public int getRetryCount() {
		return retryCount;
	}
	public int getRetryWaitIntervalMs() {
		return retryWaitIntervalMs;
	}
	public boolean isRecordRequestBody() {
		return recordRequestBody;
	}
	/**
	 * Exact, case-sensitive set lookup: "Authorization" matches the default but "authorization"
	 * does not.
	 */
	public boolean isMaskedHeader(String header) {
		return maskedHeaders.contains( header );
	}

	/**
	 * Mutable collector of settings; build() may be called repeatedly, and each call produces an
	 * independent config.
	 */
	public static class Builder { 
		
		private String host = null;
		private int port = 0;
		private boolean useHttps = false;
		private HttpAuth httpAuth = HttpAuth.NONE;
		private String username = null;
		private String password = null;
		private int threadCount = 1;
		/**
		 * Certificate checking is ignored unless setIgnoreCertificateCheck(false) is called.
		 */
		private boolean ignoreCertificateCheck = true;
		private int timeoutMs = DEFAULT_TIMEOUT_MS;
		private int retryCount = DEFAULT_RETRY_COUNT;
		private int retryWaitIntervalMs = DEFAULT_RETRY_WAIT_INTERVAL_MS;
		private boolean recordRequestBody = false;
		/**
		 * Names only accumulate; there is no way to remove a name, including the defaults.
		 */
		private final Set<String> maskedHeaders = new HashSet<>(4);

		public Builder() {
			maskedHeaders.addAll( Arrays.asList( DEFAULT_MASKED_HEADERS ) );
		}

		/**
		 * The port copied here is the already resolved one, so a config built with port 0 and
		 * HTTPS copies as port 443, and a later setUseHttps(false) keeps 443 because getPort only
		 * falls back when the port is not positive.
		 */
		public Builder(HttpConfig config) {
			host = config.getHttpHost().getHostName();
			port = config.getHttpHost().getPort();
			useHttps = HTTPS_SCHEME.equals(config.getHttpHost().getSchemeName());
			httpAuth = config.getHttpAuth();
			username = config.getUsername();
			password = config.getPassword();
			threadCount = config.getThreadCount();
			ignoreCertificateCheck = config.isIgnoreCertificateCheck();
			timeoutMs = config.getTimeoutMs();
			retryCount = config.getRetryCount();
			retryWaitIntervalMs = config.getRetryWaitIntervalMs();
			recordRequestBody = config.isRecordRequestBody();
			maskedHeaders.addAll( config.maskedHeaders );
		}
		
		public Builder setHost(String host) {
			this.host = host;
			return this;
		}
		public Builder setPort(int port) {
			this.port = port;
			return this;
		}
		/**
		 * An explicit positive port wins; otherwise the default is chosen from useHttps at build
		 * time, so the order of setPort and setUseHttps calls does not matter. Zero or negative
		 * gives 443 with HTTPS and 80 without.
		 */
		private int getPort() {
			if (port > 0) {
				return port;
			}
			return (useHttps ? 443 : 80);
		}
		public Builder setHttpAuth(HttpAuth httpAuth) {
			this.httpAuth = httpAuth;
			return this;
		}
		public Builder setUseHttps(boolean useHttps) {
			this.useHttps = useHttps;
			return this;
		}
		public Builder setUsername(String username) {
			this.username = username;
			return this;
		}
		public Builder setPassword(String password) {
			this.password = password;
			return this;
		}
		public Builder setThreadCount(int threadCount) {
			this.threadCount = threadCount;
			return this;
		}
		public Builder setIgnoreCertificateCheck(boolean ignoreCertificateCheck) {
			this.ignoreCertificateCheck = ignoreCertificateCheck;
			return this;
		}	
		public Builder setTimeoutMs(int timeoutMs) {
			this.timeoutMs = timeoutMs;
			return this;
		}
		public Builder setRetryCount(int retryCount) {
			this.retryCount = retryCount;
			return this;
		}
		public Builder setRetryWaitIntervalMs(int retryWaitIntervalMs) {
			this.retryWaitIntervalMs = retryWaitIntervalMs;
			return this;
		}
		public Builder setRecordRequestBody(boolean recordRequestBody) {
			this.recordRequestBody = recordRequestBody;
			return this;
		}	
		/**
		 * Null or empty varargs are ignored, and duplicates collapse in the set.
		 */
		public Builder addMaskedHeaders(String...maskedHeaders) {
			if (ArrayUtils.isNotEmpty( maskedHeaders )) {
				this.maskedHeaders.addAll( Arrays.asList( maskedHeaders ) );
			}
			return this;
		}	

		/**
		 * Only the host is checked, and null or "" is rejected; thread count, timeouts and retry
		 * values pass through unchecked.
		 */
		public HttpConfig build() {
			if (StringUtils.isEmpty(host)) {
				throw new IllegalArgumentException("Missing host");
			}
			return new HttpConfig(host, getPort(), useHttps, httpAuth, username, password, threadCount, ignoreCertificateCheck, timeoutMs, 
					retryCount, retryWaitIntervalMs, recordRequestBody, maskedHeaders);
		}
		
	}	 

}
