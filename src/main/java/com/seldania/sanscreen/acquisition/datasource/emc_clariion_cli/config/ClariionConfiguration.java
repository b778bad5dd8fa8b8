package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.config;

import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.ClariionDatasource;
import com.seldania.sanscreen.acquisition.foundation.datasource.config.FoundationConfiguration;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.PackageMetaData;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;

import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Configuration for the CLI datasource. At construction it settles the CLI path and executable
 * name, port, scope, timeouts and the primary/secondary SP IPs.
 */
public class ClariionConfiguration extends FoundationConfiguration<ClariionDatasource> {
	
	
	/**
	 * After construction this always ends in a path separator, so callers can append the
	 * executable name directly.
	 */
	private String cliPath;
	
	/**
	 * The naviseccli executable file name.
	 */
	private final String secureCliExecutable;
	
	/**
	 * The port number used to secure connect to the Navishpere
	 * on the VNX array.
	 */
	private final String port;
	
	/**
	 * The security scope used on the naviseccli connect program.
	 * Valid values are Global (0), Local (1), and LDAP (2).
	 * The default is Global (0).
	 */
	private final String secureClientScope;
	
	/**
	 * The IP of the SP that is called the primary SP.
	 */
	private String primaryIP = null;
	
	/**
	 * The IP of the SP that is called the secondary SP.
	 */
	private String secondaryIP = null;
	
	/**
	 * The maximum time in minutes that the acquisition waits
	 * for a single popen command to return.  The default is 
	 * a value of 0.
	 */
	private final long processTimeoutMinutes;
	
	/**
	 * The REPORT_EXTENTS_FOR_AP_ONLY service property.
	 */
	boolean report_extents_for_ap_only;
	/**
	 * The process inactivity timeout in minutes.  The default is 60.
	 */
	private final long processInactivityTimeoutMinutes;
	
	private final Map<String, String> spNameAndIps = new TreeMap<String, String>();
	
	private final Map<String, String> spIpForDsDomainName = new TreeMap<String, String>();

	public ClariionConfiguration(DataSourceConfiguration dataSourceConfig,
			PackageMetaData pmd, String dataSourceType, long dataSourceID,
			Properties dataSourceProperties, Licenses licenses) throws FrameworkException {
		super(dataSourceConfig, pmd, dataSourceType, dataSourceID,
				dataSourceProperties, licenses);
		this.cliPath = getProperty("cli.path", "");
		if(!cliPath.contains(":")){ // Unix based systems must end in a "/" but the windows systems need to end in a "\".
			// Example: "/opt/navi" becomes "/opt/navi/". An unset cli.path also lands here and
			// becomes "/".
			if(!cliPath.endsWith("/"))
				this.cliPath += "/";
			this.secureCliExecutable = "naviseccli";
		} else {
			// Example: "C:\navi" becomes "C:\navi\". A Windows path that already ends in "/" is
			// left as it is.
			if(!cliPath.endsWith("\\") && !cliPath.endsWith("/"))
				this.cliPath += "\\";
			this.secureCliExecutable = "naviseccli.exe";
		}
		this.port = getProperty("port", "443");
		// valueOf matches names exactly, so anything other than "Global", "Local" or "LDAP" throws
		// IllegalArgumentException. The stored value is the digit, e.g. "Local" gives "1".
		Scope scope = Scope.valueOf(getProperty("secure.client.scope", Scope.Global.name()));
		this.secureClientScope = scope.getScope();
		// Read from the service-wide properties, not the datasource properties. Any value other
		// than "true" (any case) gives false.
		this.report_extents_for_ap_only = Boolean.parseBoolean(ServiceManager.getInstance().getProperty("REPORT_EXTENTS_FOR_AP_ONLY", Boolean.FALSE.toString()));	
		// Both timeouts are whole minutes. A non-numeric value throws NumberFormatException here.
		this.processTimeoutMinutes = Long.parseLong(getProperty("process.timeout", "0"));
		this.processInactivityTimeoutMinutes = Long.parseLong(getProperty("process.inactivity.timeout", "60"));
		// Runs last, after super has set up the configuration that getIP reads.
		extractPrimaryAndSecondaryIP();
	}
	
	private void extractPrimaryAndSecondaryIP() throws FrameworkException {
		// "a, b" gives two entries and "a,b,c" is rejected. split drops trailing empty strings, so
		// "a," counts as one entry.
		String[] ipList = getIP().split(",");
		if(ipList.length != 2 && ipList.length != 1){
			throw new FrameworkException("The ip field value was: " + getIP()+". There should be one value or two comma separated values.");
		}
		primaryIP = ipList[0].trim();
		if(ipList.length == 2){
			secondaryIP = ipList[1].trim();
		}
	}

	public String getPrimaryIP() {
		return primaryIP;
	}

	/**
	 * Null when only one IP was given.
	 */
	public String getSecondaryIP() {
		return secondaryIP;
	}
	
	/**
	 * Retrieves the path of the Navisphere Secure CLI, naviseccli.
	 * @return the path of the emc ds cli.
	 */
	public String getCliPath(){
		return this.cliPath;
	}
	
	/**
	 * The name of the program that executes the navisphere secure CLI program,
	 * depending on the platform of the cli path.
	 */
	public String getSecureCliExecutable() {
		return secureCliExecutable;
	}

	@Override
	public boolean isMOID() { return false; }
	@Override
	public boolean isCrawlSupported() { return true; }
	
	/**
	 * The port that the secured navisphere connect uses for SSL.
	 */
	public String getPort() {
		return port;
	}

	/**
	 * The scope to use for accessing the Secured Navisphere CLI.
	 * 
	 * If "0" it is Global,
	 * If "1" it is Local,
	 * If "2" it is LDAP
	 * The default is a Global scope.
	 */
	public String getSecureClientScope() {
		return secureClientScope;
	}

	/**
	 * The number of seconds that a popen can process before the acquisition times out
	 * if the popen process is still running.
	 */
	public long getProcessTimeoutSeconds() {
		// Example: the default of 0 minutes gives 0, and 5 minutes gives 300.
		return this.processTimeoutMinutes * 60;
	}
	
	public long getProcessInactivityTimeoutSeconds() {
		// The default of 60 minutes gives 3600 seconds.
		return this.processInactivityTimeoutMinutes * 60;
	}

	/**
	 * Scope is a VNX CLI option.  The valid values are:
	 * 
	 * Global: The user account is valid on the specified SP and also on the peer SP, if it exists.
	 * Local: The user is defined locally on the storage system
	 * LDAP: The user is defined externally on the storage system
	 *
	 */
	enum Scope { 
		/**
		 * The user account is valid on the specified SP and also on the peer SP, if it exists.
		 */
		Global("0"), 
		/**
		 * The user is defined locally on the storage system
		 */
		Local("1"), 
		/**
		 * The user is defined externally on the storage system
		 */
		LDAP("2"); 
		
		private final String scope;
		
		Scope(String value){ this.scope = value; }
		
		public String getScope(){
			return scope;
		}
	}

	/**
	 * Interns both strings, and a null name or IP throws NullPointerException. A repeated name
	 * replaces the earlier IP, and keys stay sorted.
	 */
	public void addSpNameAndIp(final String name, final String ip){
		this.spNameAndIps.put(name.intern(), ip.intern());
	}
	
	public Map<String,String> getSpNameAndIps(){
		// Returns the live map, so changes made by the caller change this configuration.
		return this.spNameAndIps;
	}
	
	public void addSpIpWithDsDomainName(final String primaryIp, final String dsDomainName){
		this.spIpForDsDomainName.put(primaryIp.intern(), dsDomainName.intern());
	}

	/**
	 * Find the domain associated to the IP address of the SP. 
	 * @param spIp An SP IP address (should be the primary ip)
	 * @return The domain associated with this IP address.
	 */
	public String getDsDomainForSpIp(final String spIp){
		// Null when no domain was recorded for that IP. A null argument throws
		// NullPointerException from the TreeMap lookup.
		return this.spIpForDsDomainName.get(spIp);
	}
	
}
