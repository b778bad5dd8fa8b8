package com.seldania.sanscreen.acquisition.hostvirtualization.datasource.config;

import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.config.BasePerformanceConfiguration;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.PackageMetaData;
import com.seldania.sanscreen.acquisition.hostvirtualization.datasource.BaseHostVirtualizationPerformancePackage;

import java.util.Properties;

/**
 * Base Performance configuration for host vitalization performance
 * packages. We require communication protocol and the host
 * virtual layer to notify us about performance collection.
 * Individual configuration values are dependant on communication
 * protocol and the host virtualization layer and will be part
 * of the configuration for the resolved sub classes.
 */

public abstract class HostVirtualizationPerformanceConfiguration<PP extends BaseHostVirtualizationPerformancePackage>
extends BasePerformanceConfiguration<PP> {

	/**
	 * Fixed audit name shared by every host virtualization performance subclass.
	 */
	private static final String PACKAGE_AUDIT_NAME = "Perform: VM";

    /**
     * Constructor.
     * @param metaData Meta data about the data source.
     * @param dataSourceName Data source package name.
     * @param dataSourceID  Data source ID value.
     * @param props Properties for the configuration.
     * @param licenses Licenses for the data source.
     * @throws FrameworkException 
     */
	public HostVirtualizationPerformanceConfiguration(DataSourceConfiguration dataSourceConfiguration, 
			PackageMetaData metaData, String dataSourceName, long dataSourceID, Properties props,
			Licenses licenses) throws FrameworkException {
		// Every subclass passes the same audit name and false for the last base argument, so
		// neither can be set per subclass.
		super(dataSourceConfiguration, metaData, dataSourceName, dataSourceID, PACKAGE_AUDIT_NAME, props, 
				licenses, false);
	}

	/**
     * @return Maximum recording samples. For VM we save only one.
     */
	public final int getMaxRecordingSamples() {
		// Final, so no subclass can keep more than one recording sample.
		return 1;
	}
}
