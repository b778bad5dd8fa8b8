/*
 * Performance configuration for the same data source, which adds only typed access to the
 * foundation configuration it inherits.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.config;

import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.XtremioHttpPerformancePackage;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.PackageMetaData;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.config.StoragePerformanceConfiguration;

import java.util.Properties;

public class XtremioHttpPerformanceConfiguration extends StoragePerformanceConfiguration<XtremioHttpPerformancePackage>
{
	public XtremioHttpPerformanceConfiguration(DataSourceConfiguration dataSourceConfiguration,
			PackageMetaData metaData, String dataSourceName, long dataSourceID, Properties props, Licenses licenses)
					throws FrameworkException {
		// Passes every argument unchanged to the storage performance base.
		super(dataSourceConfiguration, metaData, dataSourceName, dataSourceID, props, licenses);
	}

	public XtremioHttpConfiguration getXtremioFoundationConfiguration() {
		// Downcasts the inherited foundation configuration to reach the port, timeout, retry and
		// certificate settings; a configuration of any other class throws ClassCastException here.
		return (XtremioHttpConfiguration) getFoundationConfiguration();
	}
}
