package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh_performance.config;

import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.config.IsilonConfiguration;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh_performance.IsilonPerformancePackage;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.PackageMetaData;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.config.StoragePerformanceConfiguration;

import java.util.Properties;

/**
 * DataSource configuration implementation for the Isilon SSH performance collection
 * data source
 * 
 * 
 */
public class IsilonPerformanceConfiguration extends StoragePerformanceConfiguration<IsilonPerformancePackage> {
	private final int timeoutSeconds;
	private final int retryCount;
	private final int sshPort;
	private final String userId;
	private final String password;
	private final String ip;

	/**
	 * Constructor
	 * 
	 * @param dataSourceConfiguration
	 * @param metaData
	 * @param dataSourceName
	 * @param dataSourceID
	 * @param props
	 * @param licenses
	 * @throws FrameworkException
	 */
	public IsilonPerformanceConfiguration(DataSourceConfiguration dataSourceConfiguration, PackageMetaData metaData, 
			String dataSourceName, long dataSourceID, Properties props, Licenses licenses) throws FrameworkException {
		// Looks up the foundation package's configuration before the other constructor checks that
		// the package is registered.
		this(dataSourceConfiguration, getIsilonFoundationConfiguration(dataSourceConfiguration), metaData, dataSourceName, dataSourceID, props, licenses);
	}
	
	/**
	 * Get the Isilon Foundation configuration from the Data Source configuration
	 * @param dataSourceConfiguration
	 * @return the Isilon configuration
	 */
	private static IsilonConfiguration getIsilonFoundationConfiguration(DataSourceConfiguration dataSourceConfiguration) {
		// The cast throws ClassCastException if the configuration registered under "foundation" is
		// not an IsilonConfiguration.
		return (IsilonConfiguration) dataSourceConfiguration.getPackageConfiguration("foundation");
	}

	/**
	 * Constructor
	 * 
	 * @param dataSourceConfiguration
	 * @param foundationConfiguration
	 * @param metaData
	 * @param dataSourceName
	 * @param dataSourceID
	 * @param props
	 * @param licenses
	 * @throws FrameworkException
	 */
	public IsilonPerformanceConfiguration(DataSourceConfiguration dataSourceConfiguration, 
			IsilonConfiguration foundationConfiguration, PackageMetaData metaData,
			String dataSourceName, long dataSourceID, Properties props, Licenses licenses) throws FrameworkException {
		super(dataSourceConfiguration, metaData, dataSourceName, dataSourceID, props, licenses);

		// The user, password and IP come only from the foundation package, so construction fails
		// without it.
		if (!getDataSourceConfiguration().isPackageRegistered("foundation")) {
			throw new FrameworkException("Foundation package is not registered !");
		}
		userId = foundationConfiguration.getUser();
		password = foundationConfiguration.getPassword();
		ip = foundationConfiguration.getIP();
		// Timeout is read in seconds with a default of 60. A non-numeric value throws
		// NumberFormatException here and in the next two lines.
		timeoutSeconds = Integer.parseInt(properties.getProperty("ssh.timeout", "60"));
		// Defaults are 2 retries and SSH port 22.
		retryCount = Integer.parseInt(properties.getProperty("ssh.retries", "2"));
		sshPort = Integer.parseInt(properties.getProperty("ssh.port", "22"));
	}

	/**
	 * Get the configured time out
	 * 
	 * @return the configured time out (milliseconds)
	 */
	public int getTimeoutMilliseconds() {
		// Converts seconds to milliseconds, e.g. 60 gives 60000. Values above 2147483 seconds
		// overflow int.
		return timeoutSeconds*1000;
	}
	
	/**
	 * Get the SSH sample retry count
	 * @return the SSH sample retry count
	 */
	public int getRetryCount() {
		return retryCount;
	}

	/**
	 * Get the SSH port to use when collecting samples
	 * @return the SSH port
	 */
	public int getSSHPort() {
		return sshPort;
	}
	
	public String getUser() {
		return userId;
	}
	
	public String getPassword() {
		return password;
	}
	
	public String getIP() {
		return ip;
	}
}
