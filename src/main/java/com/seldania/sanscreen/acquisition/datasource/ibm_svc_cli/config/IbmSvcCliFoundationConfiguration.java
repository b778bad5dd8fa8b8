/*
 * Turns data source properties into a timeout, a retry count and a backup-command switch, and
 * exposes the comma-separated cluster address list. Java runs these field initializers only after
 * the superclass constructor returns, so getProperty sees the properties that were passed to
 * super. Simulation runs get a placeholder password through updatePropertiesForSimulation.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.config;

import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.IbmSvcCliFoundationPackage;
import com.seldania.sanscreen.acquisition.foundation.datasource.config.FoundationConfiguration;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.PackageMetaData;

import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class IbmSvcCliFoundationConfiguration extends FoundationConfiguration<IbmSvcCliFoundationPackage> {
    /**
     * The property is in seconds, so the default "10" gives 10 * 1000 = 10000 ms. Text that isn't
     * an integer makes Integer.parseInt throw NumberFormatException while the object is being
     * built.
     */
    private final int timeoutMs = Integer.parseInt(getProperty("ssh.timeout", "10")) * 1000; // Convert to milliseconds.
    private final int attempts = Integer.parseInt(getProperty("attempts", "3"));
    /**
     * Boolean.parseBoolean yields true only for "true" in any letter case; any other text, "yes"
     * included, leaves the switch off.
     */
    private final boolean isSvcBackupCommandEnabled = Boolean.parseBoolean(getProperty("enable.svc.backup.command",
            "false"));

    public IbmSvcCliFoundationConfiguration(DataSourceConfiguration dataSourceConfiguration,
                                       PackageMetaData metaData,
                                       String dataSourceName,
                                       long dataSourceID,
                                       Properties props,
                                       Licenses licenses) throws FrameworkException {
        super(dataSourceConfiguration, metaData, dataSourceName, dataSourceID, props, licenses);
    }

    @Override
    public boolean isCrawlSupported() {
        return true;
    }

    @Override
    public boolean isMOID() {
        return true;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public int getAttempts() {
        return attempts;
    }

    public String[] getClusterIPs() {
        return getIP().split(",");
    }

    public boolean isSvcBackupCommandEnabled() {
        return isSvcBackupCommandEnabled;
    }

    /**
     * Keeps a non-empty password as it is and replaces a null or empty one with "simulation", so
     * later reads of the property find a value.
     */
    protected void updatePropertiesForSimulation() {
        String propertyName = "password";
        String password = properties.getProperty(propertyName, null);
        password = StringUtils.isNotEmpty(password) ? password : "simulation";
        properties.setProperty(propertyName, password);
    }
}
