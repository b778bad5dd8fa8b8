/*
 * Builds the FC switch performance settings for one data source from its properties. The
 * constructor hands a fixed audit name and the raw properties to the base configuration, then
 * reads the IP and the sample limit from the inherited properties. The IP falls back to the
 * foundation configuration's IP, and both values are fixed once construction ends. Debug output
 * for performance is always reported as off.
 */
package com.seldania.sanscreen.acquisition.performance.datasource.config;

import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.config.BasePerformanceConfiguration;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.PackageMetaData;
import com.seldania.sanscreen.acquisition.performance.datasource.BaseSwitchPerformancePackage;

import java.util.Properties;

public abstract class PerformanceConfiguration<PP extends BaseSwitchPerformancePackage>
        extends BasePerformanceConfiguration<PP> {
    private final String ip;
    private final int maxRecordingSamples;

    private final static String PACKAGE_AUDIT_NAME = "Perform: FC Switch";

    public PerformanceConfiguration(DataSourceConfiguration dataSourceConfiguration, final PackageMetaData metaData,
            String dataSourceName,
            long dataSourceID,
            Properties props,
            Licenses licenses
    ) throws FrameworkException {
        // The lines below read this.properties and getFoundationConfiguration(), which come from
        // the base class, so they can only run after this call.
        super(dataSourceConfiguration, metaData, dataSourceName, dataSourceID, PACKAGE_AUDIT_NAME, props, licenses, false);
        //DataSource Dependnat Config
        String defaultIp = getFoundationConfiguration().getIP();

        // A set "ip" value wins over the foundation IP; the exception below fires only when both
        // are absent, and a blank value passes and is trimmed to an empty string.
        String propIp = this.properties.getProperty("ip", defaultIp);
        if (propIp == null) {
            throw new FrameworkException("Configuration for " + this.toString() + " is missing IP");
        }
        this.ip = propIp.trim();
        // An absent key gives 5 and "12" gives 12, while "abc" throws an unchecked
        // NumberFormatException rather than a FrameworkException.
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
     * Final, so no subclass can turn performance debugging on.
     */
    @Override
    public final boolean isPerformanceDebugEnabled() {
        return false;
    }

}
