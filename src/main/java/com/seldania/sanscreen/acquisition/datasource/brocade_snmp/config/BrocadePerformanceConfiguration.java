/*
 * Configuration for Brocade SNMP performance collection. Before the superclass reads the
 * properties, the "ip" property is overwritten with the IP from the foundation package's
 * configuration, so both packages target the same address. The constructor then builds the SNMP
 * connection settings from this object and reads an optional force-recording expression, which
 * BrocadePerformanceState evaluates against each sample set. Crawling is switched off, and the MIB
 * names come from a fixed list.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade_snmp.config;

import com.seldania.sanscreen.acquisition.datasource.brocade_snmp.BrocadeFabricPerformancePackage;
import com.seldania.sanscreen.acquisition.foundation.datasource.config.FoundationConfiguration;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.PackageMetaData;
import com.seldania.sanscreen.acquisition.performance.datasource.config.SwitchPerformanceConfiguration;
import com.seldania.sanscreen.acquisition.snmp.config.MIBsProvider;
import com.seldania.sanscreen.acquisition.snmp.config.SnmpConfig;
import com.seldania.sanscreen.acquisition.snmp.config.SnmpConfigHelper;

import java.util.Properties;

public class BrocadePerformanceConfiguration extends SwitchPerformanceConfiguration<BrocadeFabricPerformancePackage> implements MIBsProvider {

	/**
	 * Returned as-is by getMibNames to satisfy MIBsProvider.
	 */
	private static final String[] MIB_NAMES = {
			"BRCD_REG",
			"BRCD_TC",
			"ENTITY-MIB",
			"FA",
			"FIBRE-CHANNEL-FE-MIB",
			"FICON",
			"HA",
			"IANA-ENTITY-MIB",
			"RFC1155-SMI",
			"RFC1213-MIB",
			"RFC-1212",
			"RFC-1215",
			"SNMP-FRAMEWORK-MIB",
			"SNMPv2-CONF",
			"SNMPv2-SMI",
			"SNMPv2-TC",
			"SW",
			"UUID-TC-MIB"
	};

	private final SnmpConfig snmpConfig;
	private final String forceRecordingExpression;

	public BrocadePerformanceConfiguration( final DataSourceConfiguration dataSourceConfiguration,
	                                        final PackageMetaData metaData,
	                                        final String dataSourceName,
	                                        final long dataSourceID,
	                                        final Properties props,
	                                        final Licenses licenses ) throws FrameworkException {
		// The IP update runs inside the super arguments because the superclass constructor call
		// must come first; it writes into the caller's props object.
		super( dataSourceConfiguration, metaData, dataSourceName, dataSourceID, updateIPFromFoundation( props, dataSourceConfiguration ), licenses );
		// This object is passed as both arguments.
		snmpConfig = SnmpConfigHelper.createSnmpConnectionConfig( this, this );
		// Null when the property is absent.
		this.forceRecordingExpression = properties.getProperty( "force.recording.expression", null );
	}


	private static Properties updateIPFromFoundation( final Properties props, final DataSourceConfiguration dataSourceConfiguration ) {
		// Throws if the foundation package's configuration is not a FoundationConfiguration.
		final FoundationConfiguration foundationConfiguration = (FoundationConfiguration) dataSourceConfiguration.getPackageConfiguration( "foundation" );
		final String ip = foundationConfiguration.getIP();
		// Properties.setProperty throws on a null IP.
		props.setProperty( "ip", ip );
		return props;
	}


	public SnmpConfig getSnmpConfig() {
		return snmpConfig;
	}


	public String getForceRecordingExpression() {
		return forceRecordingExpression;
	}


	@Override
	public boolean isCrawlSupported() {
		return false;
	}


	@Override
	public String[] getMibNames() {
		return MIB_NAMES;
	}
}
