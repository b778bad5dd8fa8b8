/*
 * Reads the storage performance settings for an IBM SVC CLI data source from its properties: SSH
 * timeout, user, IP, retry count, dump cleanup flag and password. The user, IP and password fall
 * back to the foundation configuration's values when the property is missing or empty, so they can
 * be left unset and shared with the foundation package. All values are fixed once the constructor
 * ends and are only read afterwards through the getters.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.storageperformance.config;

import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.storageperformance.IbmSvcCliStoragePerformancePackage;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.PackageMetaData;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.config.StoragePerformanceConfiguration;

import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/**
 * This class represents a configuration specific to the storage performance on an IBM SVC CLI data source.
 */
public class IbmSvcCliStoragePerformanceConfiguration extends StoragePerformanceConfiguration<IbmSvcCliStoragePerformancePackage>
{
    /**
     * Field initializers run after the super constructor returns, so getProperty already sees the
     * properties here; the value is in seconds, e.g. the default "10" gives 10000, and a
     * non-numeric value makes parseInt throw NumberFormatException.
     */
    private final int          timeoutInMilliseconds     = Integer.parseInt(getProperty("ssh.timeout", "10")) * 1000;
    private String             user                      = getProperty("user",               null);
    private String             ip;
    private final int          numberOfRetries;
    private final boolean      toCleanupDumpedStatsFiles;
    private String             password;

    /**
     * Constructor.
     * 
     * @param dataSourceConfiguration
     *            the data source specific configuration.
     * @param metaData
     *            the metadata associated with this package.
     * @param dataSourceName
     *            the name of the data source.
     * @param dataSourceID
     *            the data source ID.
     * @param props
     *            the data source specific properties.
     * @param licenses
     *            the licenses
     * @throws FrameworkException
     *             for any problem.
     */
    public IbmSvcCliStoragePerformanceConfiguration(DataSourceConfiguration dataSourceConfiguration, PackageMetaData metaData,
            String dataSourceName, long dataSourceID, Properties props, Licenses licenses) throws FrameworkException
    {
        super(dataSourceConfiguration, metaData, dataSourceName, dataSourceID, props, licenses);
        // isEmpty covers both a missing property (null) and an empty one, and either case takes
        // the foundation value.
        if (StringUtils.isEmpty(this.user))
        {
            this.user = getFoundationConfiguration().getUser();
        }
        this.ip = getProperty("ip",null);
        if (StringUtils.isEmpty(this.ip))
        {
            this.ip = getFoundationConfiguration().getIP();
        }
        // Defaults to 3 when unset; a non-integer value makes parseInt throw.
        this.numberOfRetries = Integer.parseInt(getProperty("retries", "3"));

        // parseBoolean yields true only for "true" in any letter case, so any other value,
        // including a typo, leaves cleanup off.
        this.toCleanupDumpedStatsFiles = Boolean
                .parseBoolean(getProperty("cleanup.dumped.stats.files", Boolean.FALSE.toString()));
        this.password = getProperty("password",               null);
        if (StringUtils.isEmpty(this.password))
        {
            this.password = getFoundationConfiguration().getPassword();
        }
    }

    @Override
    public boolean isCrawlSupported()
    {
        // Crawling is reported as supported for every instance, whatever the properties say.
        return true;
    }
    
    public boolean isToCleanupDumpedStatsFiles()
    {
        return toCleanupDumpedStatsFiles;
    }

    public int getTimeoutInMilliseconds()
    {
        return this.timeoutInMilliseconds;
    }

    public String getUser()
    {
        return this.user;
    }

    public String getIp()
    {
        return ip;
    }

    public int getNumberOfRetries()
    {
        return this.numberOfRetries;
    }

    public String getPassword()
    {
        return password;
    }
}
