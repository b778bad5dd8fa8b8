/*
 * Builds the FC switch performance settings for one data source from its properties. The
 * constructor passes a fixed audit name and the raw properties to the base configuration, then
 * reads the IP and the sample limit from the inherited properties. The IP falls back to the
 * foundation configuration's IP, and both values are fixed once construction ends. Performance
 * debug output is always reported as off.
 */
package com.seldania.sanscreen.acquisition.performance.datasource.config;

import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.config.BasePerformanceConfiguration;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.PackageMetaData;
import com.seldania.sanscreen.acquisition.performance.datasource.BaseSwitchPerformancePackage;

import java.util.Properties;

public abstract class SwitchPerformanceConfiguration<PP extends BaseSwitchPerformancePackage>
        extends BasePerformanceConfiguration<PP> {
    private final String ip;
    private final int maxRecordingSamples;

    private final static String PACKAGE_AUDIT_NAME = "Perform: FC Switch";

    public SwitchPerformanceConfiguration(DataSourceConfiguration dataSourceConfiguration, final PackageMetaData metaData,
            String dataSourceName,
            long dataSourceID,
            Properties props,
            Licenses licenses
    ) throws FrameworkException {
        // The inherited this.properties and getFoundationConfiguration() are used below, so this
        // call has to come first.
        super(dataSourceConfiguration, metaData, dataSourceName, dataSourceID, PACKAGE_AUDIT_NAME, props, licenses, false);
        //DataSource Dependnat Config
        String defaultIp = getFoundationConfiguration().getIP();

        // A set "ip" value wins over the foundation IP; only when both are missing does the
        // exception fire, and a blank value is accepted and trimmed to "".
        String propIp = this.properties.getProperty("ip", defaultIp);
        if (propIp == null) {
            throw new FrameworkException("Configuration for " + this.toString() + " is missing IP");
        }
        this.ip = propIp.trim();
        // Missing key gives 5 and "8" gives 8, while a non-numeric value throws an unchecked
        // NumberFormatException from the constructor.
        maxRecordingSamples = Integer.parseInt(this.properties.getProperty("maxRecordingSamples", "5"));
    }

    @Override
    public final String getIP() {
        return ip;
    }

    public int getMaxRecordingSamples() {
        return maxRecordingSamples;
    }

    /**
     * Declared final so subclasses cannot enable performance debugging.
     */
    @Override
    public final boolean isPerformanceDebugEnabled() {
        return false;
    }

}
