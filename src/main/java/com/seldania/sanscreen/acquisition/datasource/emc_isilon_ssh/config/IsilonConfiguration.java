/*
 * Reads this data source's SSH connection settings from its properties once, at construction,
 * using defaults for any that are missing, and exposes them through read-only getters. Whether
 * commands run with sudo is derived from the configured user. That user is available only after
 * the superclass constructor has run.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.config;

import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.IsilonDataSource;
import com.seldania.sanscreen.acquisition.foundation.datasource.config.FoundationConfiguration;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.PackageMetaData;

import java.util.Properties;

public class IsilonConfiguration extends FoundationConfiguration<IsilonDataSource> {
    private final int timeoutSeconds;
    private final int retryCount;
    private final int sshPort;
    private final int maxLineLengthKb;
    private final boolean sudo;
    private final String bannerEnd;

    public IsilonConfiguration(DataSourceConfiguration dataSourceConfiguration, PackageMetaData packageMetaData, String dataSourceName, long dataSourceID, Properties properties, Licenses licenses) throws FrameworkException {
        super(dataSourceConfiguration, packageMetaData, dataSourceName, dataSourceID, properties, licenses);

        // Each numeric property goes through Integer.parseInt, so a non-numeric value makes the
        // constructor throw NumberFormatException. The defaults are 60 seconds, 2 retries, port 22
        // and 4096 KB.
        this.timeoutSeconds = Integer.parseInt(properties.getProperty("ssh.timeout", "60"));
        this.retryCount = Integer.parseInt(properties.getProperty("ssh.retries", "2"));
        this.sshPort = Integer.parseInt(properties.getProperty("ssh.port", "22"));
        this.maxLineLengthKb = Integer.parseInt(properties.getProperty("ssh.maxLineLengthKb", "4096"));
        // Any user other than exactly "root" is treated as needing sudo; the comparison is
        // case-sensitive.
        this.sudo = !"root".equals(super.getUser());
        this.bannerEnd = properties.getProperty("bannerEnd", "Example.# ");
    }

    /**
     * The timeout is stored in seconds and converted here; the default of 60 becomes 60000.
     */
    public int getTimeoutMilliseconds() {
        return timeoutSeconds * 1000;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getSSHPort() {
        return sshPort;
    }

    public boolean isSudo() {
        return sudo;
    }

    public int getMaxLineLengthKb() {
        return maxLineLengthKb;
    }

    @Override
    public boolean isMOID() {
        return false;
    }

    @Override
    public boolean isCrawlSupported() {
        return true;
    }
    
    public String getBannerEnd(){
    	return this.bannerEnd;
    }
}
