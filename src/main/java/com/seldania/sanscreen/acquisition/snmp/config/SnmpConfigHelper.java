/*
 * Builds SnmpConfig objects from a polling package's string properties, and copies an existing
 * config onto another address. The creation overloads all lead to the four-argument form. It
 * optionally loads MIBs, reads each property with a fallback default, parses it into a number,
 * boolean or enum, and passes the results to the SnmpConfig constructor. Only the ip property is
 * required: without it a FrameworkException is thrown, while malformed numbers or enum names
 * surface as the unchecked exceptions of the parsing calls.
 */
package com.seldania.sanscreen.acquisition.snmp.config;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.config.PollingPackageConfiguration;
import com.seldania.sanscreen.acquisition.snmp.SnmpMIBs;

public class SnmpConfigHelper {

	/**
	 * Passes every constructor argument through except the host, so the copy gets a fresh session
	 * suffix while keeping the old base name, which still holds the original ip when built here;
	 * contextName and runFromCommandLine are not constructor arguments, so the copy has null and
	 * false.
	 */
	public static SnmpConfig cloneWithDifferentIP(SnmpConfig config, String ip) {
		return new SnmpConfig(ip, config.getPort(), config.getTimeoutMillis(), config.getRetries(),
                config.getResourceUnavailableDelayMillis(), config.getResourceUnavailableRetries(), config.getDebug(), config.getVersion(), config.getCommunity(),
                config.getUser(), config.getAuthProtocol(), config.getAuthPassword(), config.getPrivProtocol(), config.getPrivPassword(), config.getBaseSessionName(),
                 config.isGetBulkEnabled(), config.getMaxColsPerPdu(), config.getMaxRowsPerPdu(), config.isRecordPdus());
	}

	/*
	 * Create SnmpConfig instance from a PackageConfig, which is how the collection processing is configured.
	 * 
	 */
	public static SnmpConfig createSnmpConnectionConfig(PollingPackageConfiguration packageConfig,
			MIBsProvider mibsNameProvider, String [] mibFileNames)
					throws FrameworkException {
		return createSnmpConnectionConfig(packageConfig, mibsNameProvider, mibFileNames, true);
	}

	public static SnmpConfig createSnmpConnectionConfig(PollingPackageConfiguration packageConfig,
			MIBsProvider mibsNameProvider)
					throws FrameworkException {
		return createSnmpConnectionConfig(packageConfig, mibsNameProvider, true);
	}

	public static SnmpConfig createSnmpConnectionConfig(PollingPackageConfiguration packageConfig,
			MIBsProvider mibsNameProvider, boolean loadMibs)
					throws FrameworkException {
		// A null mibFileNames is handed straight to SnmpMIBs.loadMIBs when loadMibs is true.
		return createSnmpConnectionConfig(packageConfig, mibsNameProvider, null, loadMibs);
	}

	/**
	 * MIBs are loaded before any property is read, so a package without an ip still triggers
	 * loading before the exception is thrown.
	 */
	public static SnmpConfig createSnmpConnectionConfig(PollingPackageConfiguration packageConfig,
			MIBsProvider mibsNameProvider, String [] mibFileNames, boolean loadMibs)
					throws FrameworkException {
		// load MIBs and init SnmpMIBs
			if (loadMibs)
				SnmpMIBs.loadMIBs(packageConfig, mibsNameProvider, mibFileNames);

        // read default parameters
		int snmpPort = Integer.parseInt(packageConfig.getProperty("snmp.port", "161"));
		
		String community = packageConfig.getProperty("community", "public");

		String ip = packageConfig.getProperty("ip", null);
		
		if (ip == null) {
			throw new FrameworkException("SNMP Datasource has to be configured with an ip address!");
		}

		// Lookup order is the snmp.-prefixed key, then the plain key, then the default; with only
		// password=x set, password is x. User, timeout and retries follow the same order.
		String password = packageConfig.getProperty("snmp.password", packageConfig.getProperty("password", null));
		String user = packageConfig.getProperty("snmp.user", packageConfig.getProperty("user", null));

		// Built as dataSourceName_packageName_ip; SnmpConfig then appends _N to this.
		String baseSessionName = packageConfig.getDataSourceName() + "_" + packageConfig.getPackageName() + "_" + ip;

		int resourceUnavailableRetries = Integer
				.parseInt(packageConfig.getProperty("resource.unavailable.retries", "3"));
		int resourceUnavailableDelayMillis = Integer
				.parseInt(packageConfig.getProperty("resource.unavailable.delay", "1000"));

		// Non-numeric text here or in the other integer properties throws NumberFormatException,
		// not FrameworkException.
		int timeoutMillis = Integer
				.parseInt(packageConfig.getProperty("snmp.timeout", packageConfig.getProperty("timeout", "8000")));
		int retries = Integer
				.parseInt(packageConfig.getProperty("snmp.retries", packageConfig.getProperty("retries", "1")));

		// Boolean.parseBoolean yields true only for "true" in any letter case; any other text,
		// such as "yes", reads as false.
		boolean debugSnmp = Boolean.parseBoolean(packageConfig.getProperty("snmp.debug", Boolean.FALSE.toString()));

		// valueOf is case-sensitive here, so only V1, V2, V3 and NO_AUTH, MD5, SHA are accepted;
		// anything else throws IllegalArgumentException.
		SnmpConfig.SnmpVersion version = SnmpConfig.SnmpVersion
				.valueOf(packageConfig.getProperty("snmp.version", "V2"));
		SnmpConfig.AuthProtocol authProtocol = SnmpConfig.AuthProtocol
				.valueOf(packageConfig.getProperty("snmp.auth.protocol", "NO_AUTH"));

		// Unlike version and auth protocol, the text is upper-cased first, so "des" or "Des"
		// resolve to DES.
		SnmpConfig.PrivProtocol privProtocol = SnmpConfig.PrivProtocol
				.valueOf(packageConfig.getProperty("snmp.priv.protocol", "NONE").toUpperCase());

		String privPassword = packageConfig.getProperty("snmp.priv.password", null);

		// SNMP GetBulk perf val
		boolean snmpGetBulkEnabled = Boolean
				.parseBoolean(packageConfig.getProperty("snmp.getbulk.enabled", Boolean.FALSE.toString()));
		// Defaults are 100 columns and 1 row per PDU; no range check is made, so zero or negative
		// values reach SnmpConfig as given.
		int maxColsPerPdu = Integer
				.parseInt(packageConfig.getProperty("snmp.getbulk.max_cols_per_pdu", "100"));
		int maxRowsPerPdu = Integer
				.parseInt(packageConfig.getProperty("snmp.getbulk.max_rows_per_pdu", "1"));

		boolean snmpRecordPdusEnabled = Boolean
				.parseBoolean(packageConfig.getProperty("snmp.record.pdus.enabled", Boolean.FALSE.toString()));
	
		return new SnmpConfig(ip, snmpPort, timeoutMillis, retries, resourceUnavailableDelayMillis,
				resourceUnavailableRetries, debugSnmp, version, community, user, authProtocol, password, privProtocol,
				privPassword, baseSessionName, snmpGetBulkEnabled, maxColsPerPdu,
				maxRowsPerPdu, snmpRecordPdusEnabled);

	}

}
