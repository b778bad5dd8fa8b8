/*
 * Turns the Brocade CLI data source properties into typed settings once, in the constructor, and
 * serves them through getters. Every field is final, so a configuration never changes after it is
 * built. Each value comes from the inherited getProperty with a literal default and is then
 * parsed: second counts are multiplied by 1000 into milliseconds, flags go through
 * Boolean.parseBoolean, WWNs go through getWwnsProperty, and the aliasing choice goes through the
 * enum's valueOf. A malformed number or an unknown aliasing name throws from the constructor, so
 * no partly built configuration is returned.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.config;

import com.seldania.sanscreen.acquisition.datasource.brocade.BrocadeCliFoundationPackage;
import com.seldania.sanscreen.acquisition.foundation.datasource.config.FoundationConfiguration;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.PackageMetaData;

import java.util.Properties;

import org.apache.commons.lang3.ArrayUtils;

public class BrocadeCliFoundationConfiguration extends FoundationConfiguration<BrocadeCliFoundationPackage> {

    /**
     * Constants are looked up by exact, case-sensitive name from the aliasing.behavior property,
     * so their spelling is part of the configuration format.
     */
    public enum ZONE_ALIAS_BEHAVIOR {HostBusAdapter, ZoneAlias}

    private final int bannerTimeout;
    private final int timeout;
    private final boolean handleAdminDomains;
    private final boolean discoverFabric;
    // By default, Multipath Routing is turned OFF for Brocade switches
    private final boolean mprEnabled;
    private final String fabricName;
    private final ZONE_ALIAS_BEHAVIOR zoneAliasBehavior;
    private final int portshowThrottleMS;
    private final String[] individualWwnns;

    public BrocadeCliFoundationConfiguration(DataSourceConfiguration dataSourceConfiguration, PackageMetaData metaData, String dataSourceName, long dataSourceID, Properties props, Licenses licenses) throws FrameworkException {
        super(dataSourceConfiguration, metaData, dataSourceName, dataSourceID, props, licenses);
        // Seconds become milliseconds, so the default 20 gives 20000. A non-numeric value throws
        // NumberFormatException, and any value above 2147483 seconds overflows int.
        bannerTimeout = Integer.parseInt(getProperty("banner.timeout", "20")) * 1000;
        timeout = Integer.parseInt(getProperty("timeout", "60")) * 1000;
        portshowThrottleMS = Integer.parseInt(getProperty("portshowThrottle", "0")) * 1000;
        // parseBoolean yields true only for "true" in any letter case, so a value such as "yes" or
        // "1" reads as false.
        handleAdminDomains = Boolean.parseBoolean(getProperty("use.admin.domains", "false"));
        discoverFabric = Boolean.parseBoolean(getProperty("discover.fabric", "true"));
        mprEnabled = Boolean.parseBoolean(getProperty("mpr", "false"));
        fabricName = getProperty("fabric.name", null);
        // The default here is an empty array rather than null.
        individualWwnns = getWwnsProperty("individual.wwnns", ArrayUtils.EMPTY_STRING_ARRAY);

        String zoneb = getProperty("aliasing.behavior", ZONE_ALIAS_BEHAVIOR.HostBusAdapter.name());
        // valueOf throws IllegalArgumentException for any other spelling, for example
        // "hostbusadapter"; the default is HostBusAdapter.
        zoneAliasBehavior = ZONE_ALIAS_BEHAVIOR.valueOf(zoneb);
    }


    @Override
    public boolean isMOID() {
        return true;
    }

    @Override
    public boolean isCrawlSupported() {
        return true;
    }

    public boolean handleAdminDomains() {
        return handleAdminDomains;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getBannerTimeout() {
        return bannerTimeout;
    }

    public String getFabricName() {
        return fabricName;
    }

    public boolean discoverFabric() {
        return discoverFabric;
    }

    public boolean isMprEnabled() {
        return mprEnabled;
    }

    public String[] getIndividualWwnns() {
        return individualWwnns;
    }

    public ZONE_ALIAS_BEHAVIOR getZoneAliasBehavior() {
        return zoneAliasBehavior;
    }

    /**
     * Value in milliseconds, converted from the portshowThrottle property given in seconds; it is
     * 0 unless that property is set.
     */
    public int getPortshowThrottleInMIlliSec() {
        return portshowThrottleMS;
    }
}
