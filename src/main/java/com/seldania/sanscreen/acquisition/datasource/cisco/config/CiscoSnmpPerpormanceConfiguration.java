/*
 * Holds the Cisco SNMP performance settings, built on top of the foundation configuration of the
 * same data source. The constructor first lets the superclass set up, then casts its foundation
 * configuration to CiscoSnmpFoundationConfiguration to build the default SNMP config. It reads the
 * thread count with 1 and MAX_PERFORMANCE_THREADS passed as limits.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.config;

import com.seldania.sanscreen.acquisition.datasource.cisco.CiscoPerformancePackage;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.PackageMetaData;
import com.seldania.sanscreen.acquisition.performance.datasource.config.SwitchPerformanceConfiguration;
import com.seldania.sanscreen.acquisition.snmp.config.SnmpConfig;
import com.seldania.sanscreen.acquisition.snmp.config.SnmpConfigHelper;

import java.util.Properties;

/**
 * Performance configuration for SNMP Cisco devices.
 */
public class CiscoSnmpPerpormanceConfiguration extends SwitchPerformanceConfiguration<CiscoPerformancePackage> {
	private static final int MAX_PERFORMANCE_THREADS = 10;
	/**
	 * Equal to MAX_PERFORMANCE_THREADS, so the default already sits at the upper limit.
	 */
	private static final int DEFAULT_PERFORMANCE_THREADS = 10;


	private final SnmpConfig defaultSnmpConfig;
	private final int threadCount;


	public CiscoSnmpPerpormanceConfiguration(final DataSourceConfiguration dataSourceConfiguration,
			PackageMetaData metaData, final String dataSourceName, final long dataSourceID,
			final Properties props, final Licenses licenses)
			throws FrameworkException {
		super(dataSourceConfiguration, metaData, dataSourceName, dataSourceID, props, licenses);
		// Must follow super; a foundation configuration of any other class makes this cast throw
		// ClassCastException.
		CiscoSnmpFoundationConfiguration configuration = (CiscoSnmpFoundationConfiguration) getFoundationConfiguration();
		this.defaultSnmpConfig = SnmpConfigHelper.createSnmpConnectionConfig(configuration, configuration, false);
		// Same key name the foundation configuration reads, but with a default of 10 instead of 4,
		// and with limits handed to getProperty rather than applied through Math.min.
		this.threadCount = getProperty("thread.count", DEFAULT_PERFORMANCE_THREADS, 1, MAX_PERFORMANCE_THREADS); //$NON-NLS-1$
	}


	public SnmpConfig getDefaultSnmpConfig() {
		return defaultSnmpConfig;
	}


	@Override
	public boolean isCrawlSupported() {
		return true;
	}


	/**
	 * @return the threadCount
	 */
	public int getThreadCount() {
		return threadCount;
	}
}
