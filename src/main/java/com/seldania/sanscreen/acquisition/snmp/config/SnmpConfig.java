/*
 * Holds the connection settings for one SNMP session: target address and port, timeout and retry
 * counts, protocol version, a v1/v2 community or v3 user credentials, and bulk-read tuning. Most
 * values are fixed by the constructor. The context name, bulk settings, PDU recording and
 * command-line flag can still be changed later through setters. Each construction takes a number
 * from a class-wide counter and appends it to the base session name, so instances built from the
 * same base still get distinct session names. The nested enums list the version and security
 * protocol choices, and their constant names are what configuration text must match.
 */
package com.seldania.sanscreen.acquisition.snmp.config;

import java.util.concurrent.atomic.AtomicInteger;

public class SnmpConfig {
	// Session parameters
	private final String baseSessionName;
	private final String sessionName;
	private final String host;
	private final int port;

	private final int timeoutMillis;
	private final int retries;

	private final int resourceUnavailableDelayMillis;
	private final int resourceUnavailableRetries;

	private final boolean debug;

	private final SnmpVersion version;

	// SNMPv1 v2 community
	private final String community;

	// SNMPv3

	// USM user
	private final String user;
	private final AuthProtocol authProtocol;
	private final String authPassword;
	private final String privPassword;
	private final PrivProtocol privProtocol;

	// Context name
	private String contextName = null;
	/**
	 * Shared by every instance in the JVM; getAndIncrement is atomic, so constructors running at
	 * the same time never receive the same suffix.
	 */
	private static final AtomicInteger SESSION_GEN = new AtomicInteger(0);

	
	// SNMP GetBulk Perf parameters
		private boolean getBulkEnabled = false;
		/**
		 * Set by the constructor but still changeable through setters, unlike the session fields
		 * above; a later set changes what every holder of this object reads.
		 */
		private int maxColsPerPdu ;
		private int maxRowsPerPdu;
		private boolean recordPdus;
		/**
		 * Not a constructor argument, so it is false until setRunFromCommandLine is called, and
		 * copies made by SnmpConfigHelper.cloneWithDifferentIP start at false again.
		 */
		private boolean runFromCommandLine;

	// create SnmpConnection configuration.
	public SnmpConfig(String host, int port, int timeoutMillis, int retries, int resourceUnavailableDelayMillis,
			int resourceUnavailableRetries, boolean debug, SnmpVersion version, String community, String user,
			AuthProtocol authProtocol, String authPassword, PrivProtocol privProtocol, String privPassword,
			String baseSessionName,			
			boolean getBulkEnabled, int maxColsPerPdu, int maxRowsPerPdu, boolean recordPdus) {
		
		this.host = host;
		this.port = port;
		this.timeoutMillis = timeoutMillis;
		this.retries = retries;

		this.resourceUnavailableDelayMillis = resourceUnavailableDelayMillis;
		this.resourceUnavailableRetries = resourceUnavailableRetries;

		this.debug = debug;

		this.version = version;

		this.community = community;

		this.user = user;
		this.authProtocol = authProtocol;
		this.authPassword = authPassword;
		this.privPassword = privPassword;
		this.privProtocol = privProtocol;

		this.baseSessionName = baseSessionName;
		this.sessionName = baseSessionName + "_" + Integer.toString(SESSION_GEN.getAndIncrement());
		
		
		this.getBulkEnabled = getBulkEnabled;
		this.maxColsPerPdu = maxColsPerPdu;
		this.maxRowsPerPdu = maxRowsPerPdu;
		this.recordPdus = recordPdus;
	}

	/**
	 * @return the host
	 */
	public String getHost() {
		return host;
	}

	/**
	 * @return the port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * @return the timeoutMillis
	 */
	public int getTimeoutMillis() {
		return timeoutMillis;
	}

	/**
	 * @return the retries
	 */
	public int getRetries() {
		return retries;
	}

	/**
	 * @return the resourceUnavailableDelayMillis
	 */
	public int getResourceUnavailableDelayMillis() {
		return resourceUnavailableDelayMillis;
	}

	/**
	 * @return the resourceUnavailableRetries
	 */
	public int getResourceUnavailableRetries() {
		return resourceUnavailableRetries;
	}

	/**
	 * @return the debug
	 */
	public boolean isDebug() {
		return debug;
	}

	/**
	 * @return the version
	 */
	public SnmpVersion getVersion() {
		return version;
	}

	/**
	 * @return the community
	 */
	public String getCommunity() {
		return community;
	}

	/**
	 * @return the user
	 */
	public String getUser() {
		return user;
	}

	/**
	 * @return the authProtocol
	 */
	public AuthProtocol getAuthProtocol() {
		return authProtocol;
	}

	/**
	 * @return the authPassword
	 */
	public String getAuthPassword() {
		return authPassword;
	}

	/**
	 * @return the privPassword
	 */
	public String getPrivPassword() {
		return privPassword;
	}

	/**
	 * @return the privProtocol
	 */
	public PrivProtocol getPrivProtocol() {
		return privProtocol;
	}

	/**
	 * @return the baseSessionName
	 */
	public String getBaseSessionName() {
		return baseSessionName;
	}

	/**
	 * @return the sessionName
	 */
	public String getSessionName() {
		return sessionName;
	}

	public boolean getDebug() {
		return this.debug;
	}
	
	
	public String getContextName() {
		return contextName;
	}

	
	/**
	 * Stays null unless set here; toString prints it only when it is non-null.
	 */
	public void setContextName(String contextName) {
		this.contextName = contextName;
	}

	
	public boolean isGetBulkEnabled() {
		return getBulkEnabled;
	}

	
	public void setGetBulkEnabled(boolean getBulkEnabled) {
		this.getBulkEnabled = getBulkEnabled;
	}

	
	public int getMaxColsPerPdu() {
		return maxColsPerPdu;
	}

	
	public void setMaxColsPerPdu(int maxColsPerPdu) {
		this.maxColsPerPdu = maxColsPerPdu;
	}

	
	public int getMaxRowsPerPdu() {
		return maxRowsPerPdu;
	}

	
	public void setMaxRowsPerPdu(int maxRowsPerPdu) {
		this.maxRowsPerPdu = maxRowsPerPdu;
	}

	
	public boolean isRecordPdus() {
		return recordPdus;
	}

	
	public void setRecordPdus(boolean recordPdus) {
		this.recordPdus = recordPdus;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Host=").append(this.host).append(":").append(this.port).append(" ");
		sb.append("Timeout=").append(this.timeoutMillis).append("ms ");
		sb.append("Retries=").append(this.retries).append(" ");
		
		

		// version is dereferenced without a check, so it must be non-null before toString is
		// called.
		sb.append("Version=").append(this.version.toString()).append(" ");
		if (this.community != null) {
			sb.append("Community=").append(this.community).append(" ");
		}
		if (this.user != null) {
			sb.append("User=").append(this.user).append(" ");
		}
		if (this.authProtocol != null) {
			sb.append("AuthProtocol=").append(this.authProtocol.toString()).append(" ");
		}
		if (this.privProtocol != null) {
			sb.append("PrivProtocol=").append(this.privProtocol.toString()).append(" ");
		}
		if (this.contextName != null) {
			sb.append("contextName=").append(this.contextName).append(" ");
		}
		return sb.toString();
	}

	public void setRunFromCommandLine(boolean runFromCommandLine) {
		this.runFromCommandLine = runFromCommandLine;
	}

	public boolean isRunFromCommandLine() {
		return this.runFromCommandLine;
	}
	/*
	 * Enums.
	 * 
	 */

	public static enum SnmpVersion {

		/**
		 * toString gives display labels such as "SNMPv2", but valueOf still expects the constant
		 * names, so configuration text must say "V2", not "SNMPv2".
		 */
		V1, V2, V3;

		@Override
		public String toString() {
			switch (this) {
			case V1:
				return "SNMPv1";
			case V2:
				return "SNMPv2";
			case V3:
				return "SNMPv3";
			default:
				return null;
			}
		}
	}

	public static enum AuthProtocol {

		/**
		 * toString returns name(), so the printed form is exactly the text valueOf accepts, for
		 * example "MD5".
		 */
		NO_AUTH, MD5, SHA;

		@Override
		public String toString() {
			return name();
		}
	}

	public static enum PrivProtocol {

		/**
		 * Printed and parsed forms are the constant names; SnmpConfigHelper upper-cases the input
		 * first, so "aes" maps to AES.
		 */
		NONE, AES, DES, TRIPLEDES;

		@Override
		public String toString() {
			return name();
		}
	}

}
