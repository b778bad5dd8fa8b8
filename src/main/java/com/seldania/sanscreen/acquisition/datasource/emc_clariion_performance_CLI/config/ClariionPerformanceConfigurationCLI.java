/*
 * Builds the CLI performance package's settings. Connection details (primary and secondary
 * addresses, password, CLI path, user, secure client scope, port) are copied from the data
 * source's foundation package configuration. The process timeout is read from this package's own
 * properties. The short constructor looks up the foundation configuration and delegates to the
 * full one, which first checks that the foundation package is registered. Getters then expose the
 * copied values, and crawling is reported as unsupported.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_performance_CLI.config;

import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.config.ClariionConfiguration;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_performance_CLI.ClariionPerformanceCLI;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.PackageMetaData;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.config.StoragePerformanceConfiguration;

import java.util.Properties;

public class ClariionPerformanceConfigurationCLI extends StoragePerformanceConfiguration<ClariionPerformanceCLI>
{
    private String primaryIP;
    private String secondaryIP;
    private final String password;
    private final String cliPath;
    private final String user;
    private final String secureClientScope;
    private final String port;
    /**
     * Held in milliseconds, and 0 when the process.timeout property is absent; for example "5"
     * becomes 5 * 60 * 1000 = 300000.
     */
    private final long processTimeout;

    public ClariionPerformanceConfigurationCLI(final DataSourceConfiguration dataSourceConfiguration, final PackageMetaData metaData,
                                               final String dataSourceName, final long dataSourceID, final Properties props,
                                               final Licenses licenses) throws FrameworkException
    {
        this(dataSourceConfiguration, getClariionConfiguration(dataSourceConfiguration),
                 metaData, dataSourceName, dataSourceID, props, licenses);
    }

    /**
     * Casts the configuration registered under "foundation" to the Clariion type; a configuration
     * of any other type makes the cast throw ClassCastException.
     */
    private static ClariionConfiguration getClariionConfiguration(final DataSourceConfiguration dataSourceConfiguration)
    {
        return (ClariionConfiguration)dataSourceConfiguration.getPackageConfiguration("foundation");
    }

    public ClariionPerformanceConfigurationCLI(final DataSourceConfiguration dataSourceConfiguration,
                                               final ClariionConfiguration foundationConfiguration,
                                               final PackageMetaData metaData, final String dataSourceName,
                                               final long dataSourceID, final Properties props,
                                               final Licenses licenses) throws FrameworkException
    {
        super(dataSourceConfiguration, metaData, dataSourceName, dataSourceID, props, licenses);

        // Construction fails here when the data source has no foundation package, because every
        // connection field below is read from it.
        if (!this.getDataSourceConfiguration().isPackageRegistered("foundation"))
            throw new FrameworkException("Foundation package is not registered !");

        // The fields keep the values the foundation configuration returns at this moment, so later
        // reassignments there are not seen by this object.
        this.primaryIP = foundationConfiguration.getPrimaryIP();
        this.secondaryIP = foundationConfiguration.getSecondaryIP();
        this.password = foundationConfiguration.getPassword();
        this.cliPath = foundationConfiguration.getCliPath();
        this.user = foundationConfiguration.getUser();
        this.secureClientScope = foundationConfiguration.getSecureClientScope();
        this.port = foundationConfiguration.getPort();

        // configured in minutes, stored in milliseconds
        this.processTimeout = Long.parseLong(getProperty("process.timeout", "0")) * 60 * 1000;
    }

    /**
     * Returns false unconditionally for this package.
     */
    @Override
    public boolean isCrawlSupported()
    {
        return false;
    }

    public String getPrimaryIP()
    {
        return primaryIP;
    }

    public String getSecondaryIP()
    {
        return secondaryIP;
    }

    public String getPassword()
    {
        return password;
    }

    public String getCliPath()
    {
        return cliPath;
    }

    public String getUser()
    {
        return user;
    }

    public String getSecureClientScope()
    {
        return secureClientScope;
    }

    public String getPort()
    {
        return port;
    }

    /**
     * Already converted to milliseconds in the constructor; a non-numeric property value would
     * have thrown NumberFormatException there.
     */
    public long getProcessTimeout ()
    {
        return processTimeout;
    }
}
