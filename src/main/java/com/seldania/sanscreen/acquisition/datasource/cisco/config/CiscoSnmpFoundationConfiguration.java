/*
 * Reads the Cisco SNMP acquisition settings from the data source properties once, in the
 * constructor, into final fields that the getters then return unchanged. After the superclass
 * constructor runs, flags and filters are read and the thread count is capped. The ips setting is
 * expanded by DeviceFilter into a sorted set, and three alias settings are folded into an ordered
 * set of AliasType values. The shouldRetrieve methods answer from that set alone. Last, the object
 * hands itself to SnmpConfigHelper to build the default SNMP connection config, and as an
 * MIBsProvider it serves the fixed MIB name list.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.config;

import com.seldania.sanscreen.acquisition.common.DeviceFilter;
import com.seldania.sanscreen.acquisition.datasource.cisco.CiscoDataSource;
import com.seldania.sanscreen.acquisition.foundation.datasource.config.FoundationConfiguration;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.PackageMetaData;
import com.seldania.sanscreen.acquisition.snmp.config.MIBsProvider;
import com.seldania.sanscreen.acquisition.snmp.config.SnmpConfig;
import com.seldania.sanscreen.acquisition.snmp.config.SnmpConfigHelper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * Configuration for SNMP Cisco devices.
 */
public class CiscoSnmpFoundationConfiguration extends FoundationConfiguration<CiscoDataSource> implements MIBsProvider {
	/**
	 * Upper bound applied to the thread.count setting in the constructor;
	 * DEFAULT_ACQUISITION_THREADS is the default passed for that same setting.
	 */
	public static final int MAX_ACQUISITION_THREADS = 10;
	public static final int DEFAULT_ACQUISITION_THREADS = 4;


	/**
	 * MIB names served by getMibNames, which returns this shared array itself rather than a copy.
	 */
	private static final String[] MIB_NAMES = new String[] { "BRIDGE-MIB", "CISCO-CDP-MIB", "CISCO-DM-MIB",
			"CISCO-DYNAMIC-PORT-VSAN-MIB", "CISCO-ENTITY-DISPLAY-MIB", "CISCO-ENTITY-EXT-MIB", "CISCO-FC-DEVICE-ALIAS-MIB",
			"CISCO-FC-FE-MIB", "CISCO-FCOE-MIB", "CISCO-FCS-MIB", "CISCO-FDMI-MIB", "CISCO-FEATURE-CONTROL-MIB",
			"CISCO-IF-EXTENSION-MIB", "CISCO-IVR-MIB", "CISCO-LICENSE-MGR-MIB", "CISCO-NS-MIB", "CISCO-PSM-MIB", "CISCO-SMI",
			"CISCO-ST-TC", "CISCO-TC", "CISCO-VIRTUAL-INTERFACE-MIB", "CISCO-VSAN-MIB", "CISCO-VTP-MIB", "CISCO-ZS-MIB",
			"ENTITY-MIB", "FC-MGMT-MIB", "IANAifType-MIB", "IF-MIB", "INET-ADDRESS-MIB", "P-BRIDGE-MIB", "Q-BRIDGE-MIB",
			"RFC-1212", "RFC-1215", "RFC1155-SMI", "RFC1158-MIB", "RFC1213-MIB", "RFC1271-MIB", "RMON-MIB", "RMON2-MIB",
			"SNMP-FRAMEWORK-MIB", "SNMPv2-CONF", "SNMPv2-MIB", "SNMPv2-SMI", "SNMPv2-TC", "SNMPv2-TC-v1", "T11-TC-MIB",
			"TOKEN-RING-RMON-MIB" };


	/**
	 * Choices for aliases.
	 */
	public enum AliasType {
		/** Not aliases at all, assuming the alias field would not be filled */
		none("None"), //$NON-NLS-1$
		/** Use device aliases for attached hardware */
		deviceAlias("Device Alias"), //$NON-NLS-1$
		/** Use interface description as a port alias */
		portAlias("Port Description"), //$NON-NLS-1$
		/** Use the aliases defined in the active zones */
		activeZoneAlias("Zone Aliases (only active)"), //$NON-NLS-1$
		/** Use all the zone aliases, active or not */
		zoneAlias("Zone Aliases (all)"); //$NON-NLS-1$
		/**
		 * Display text of each constant, used by toString, getAliasType and toAlias alike; the
		 * constructor's property defaults are built from it, so it is also the text matched when
		 * settings are read back.
		 */
		private final String aliasType;

		AliasType(final String aliasType) {
			this.aliasType = aliasType;
		}

		@Override
		public String toString() {
			return aliasType;
		}

		/**
		 * @return the alias
		 */
		public String getAliasType() {
			return aliasType;
		}

		/**
		 * Create a type from an alias representation; unknown representations map to zoneAlias.
		 * 
		 * @param aliasType */
		public static AliasType toAlias(final String aliasType) {
			// Matches by exact, case-sensitive comparison with the display text, so "Device Alias"
			// gives deviceAlias, but "device alias", null or any other text falls through to
			// zoneAlias.
			for (final AliasType type : AliasType.values()) {
				if (type.getAliasType().equals(aliasType)) {
					return type;
				}
			}
			return zoneAlias;
		}
	}


	private final boolean performDiscovery;
	private final boolean checkSystemType;
	private final boolean verifyConnectivity;
	private final String excludeFilter;
	private final String includeFilter;
	private final boolean deviceAliasesEnabled;
	private final boolean ignoreDomainPortZoneMemeber;
	/**
	 * Sorted and free of duplicates because it is a TreeSet; getIps returns this set itself.
	 */
	private final Set<String> ips = new TreeSet<>();
	private final SnmpConfig defaultConnectionConfig;
	/**
	 * Insertion-ordered as tertiary, then secondary, then primary; repeats collapse, so it holds
	 * one to three entries.
	 */
	private final Set<AliasType> aliasTypes = new LinkedHashSet<>(5);
	private final boolean SANTapEnabled;
	private final int threadCount;


	public CiscoSnmpFoundationConfiguration(final DataSourceConfiguration dataSourceConfiguration,
			PackageMetaData metaData, final String dataSourceName, final long dataSourceID,
			final Properties props, final Licenses licenses)
			throws FrameworkException {
		super(dataSourceConfiguration, metaData, dataSourceName, dataSourceID, props, licenses);
		checkSystemType = getProperty("check.device.type", true); //$NON-NLS-1$
		verifyConnectivity = getProperty("ns.connectivity.check", false); //$NON-NLS-1$
		excludeFilter = getProperty("filter.exclude", ""); //$NON-NLS-1$ //$NON-NLS-2$
		includeFilter = getProperty("filter.include", ""); //$NON-NLS-1$ //$NON-NLS-2$
		deviceAliasesEnabled = getProperty("query.device.aliases", true); //$NON-NLS-1$
		ignoreDomainPortZoneMemeber = getProperty("ignore.domain.port.zone.members", false); //$NON-NLS-1$
		performDiscovery = getProperty("enable.chassis.discovery", true); //$NON-NLS-1$
		SANTapEnabled = getProperty("enable.santap.support", false); //$NON-NLS-1$
		// Math.min only caps the value: thread.count 25 gives 10 and 6 stays 6, and no lower bound
		// is applied, so 0 or a negative value passes through unchanged.
		this.threadCount = Math.min(MAX_ACQUISITION_THREADS, getProperty("thread.count", DEFAULT_ACQUISITION_THREADS)); //$NON-NLS-1$

		// DeviceFilter turns the ips property text into device entries; the TreeSet then sorts
		// them and drops repeats.
		ips.addAll(new DeviceFilter(getProperty("ips", "")).getDevices()); //$NON-NLS-1$ //$NON-NLS-2$

		// Build list of alias types to collect
		aliasTypes.add(AliasType.toAlias(getProperty("report.tertiary.aliases", AliasType.none.toString()))); //$NON-NLS-1$
		// With the tertiary entry already added, secondary goes in next and primary last. Example:
		// tertiary None, secondary Port Description and primary left at its default give [none,
		// portAlias, activeZoneAlias], so shouldRetrievePortDescription and
		// shouldRetrieveActiveZoneAliases are true. An unrecognised value maps to zoneAlias, and a
		// repeated value adds nothing.
		aliasTypes.add(AliasType.toAlias(getProperty("report.secondary.aliases", AliasType.none.toString()))); //$NON-NLS-1$
		aliasTypes.add(AliasType.toAlias(getProperty("report.primary.aliases", AliasType.activeZoneAlias.toString()))); //$NON-NLS-1$
		// Runs after every field is assigned, so the object passed twice to the helper already
		// carries all settings; only IF-MIB is given as the MIB list here.
		this.defaultConnectionConfig = SnmpConfigHelper.createSnmpConnectionConfig(this, this, new String[] { "IF-MIB" }); //$NON-NLS-1$
	}


	public SnmpConfig getDefaultSnmpConfig() {
		return defaultConnectionConfig;
	}

	/**
	 * Read-only view over the live set, kept in tertiary, secondary, primary order.
	 */
	public Set<AliasType> getAliasTypes() {
		return Collections.unmodifiableSet(aliasTypes);
	}

	/**
	 * The four shouldRetrieve checks only test membership, so the order of the alias settings does
	 * not affect them, and none has no check of its own.
	 */
	public boolean shouldRetrievePortDescription() {
		return aliasTypes.contains(AliasType.portAlias);
	}

	public boolean shouldRetrieveActiveZoneAliases() {
		return aliasTypes.contains(AliasType.activeZoneAlias);
	}

	public boolean shouldRetrieveDeviceAliases() {
		return aliasTypes.contains(AliasType.deviceAlias);
	}

	public boolean shouldRetrieveAllZoneAliases() {
		return aliasTypes.contains(AliasType.zoneAlias);
	}


	@Override
	public String[] getMibNames() {
		// Returns the shared static array itself.
		return MIB_NAMES;
	}


	@Override
	public boolean isMOID() {
		return true;
	}


	@Override
	public boolean isCrawlSupported() {
		return true;
	}


	/**
	 * @return the performDiscovery
	 */
	public boolean isPerformDiscovery() {
		return performDiscovery;
	}


	/**
	 * @return the checkSystemType
	 */
	public boolean isCheckSystemType() {
		return checkSystemType;
	}


	/**
	 * @return the verifyConnectivity
	 */
	public boolean isVerifyConnectivity() {
		return verifyConnectivity;
	}


	/**
	 * @return the excludeFilter
	 */
	public String getExcludeFilter() {
		return excludeFilter;
	}


	/**
	 * @return the includeFilter
	 */
	public String getIncludeFilter() {
		return includeFilter;
	}


	public boolean isDeviceAliasesEnabled() {
		return deviceAliasesEnabled;
	}


	/**
	 * @return the sANTapEnabled
	 */
	public boolean isSANTapEnabled() {
		return SANTapEnabled;
	}


	/**
	 * @return the ignoreDomainPortZoneMemeber
	 */
	public boolean isIgnoreDomainPortZoneMemeber() {
		return ignoreDomainPortZoneMemeber;
	}


	/**
	 * @return the threadCount
	 */
	public int getThreadCount() {
		return threadCount;
	}


	/**
	 * Returns the live sorted set, not a read-only view as getAliasTypes does.
	 */
	public Set<String> getIps() {
		return ips;
	}
}
