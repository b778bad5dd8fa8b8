/*
 * Extends the shared performance configuration for storage performance packages. It registers them
 * under a fixed audit name and reads the device filter and the filter type from the package
 * properties at construction.
 */
package com.seldania.sanscreen.acquisition.storageperformance.datasource.config;

import com.seldania.sanscreen.acquisition.common.DeviceFilter;
import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.config.BasePerformanceConfiguration;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.PackageMetaData;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.BaseStoragePerformancePackage;

import java.util.Properties;

/**
 * Storage Performance configuration
 *
 * @param <PP> Performance package of appropriate type.
 */
public abstract class StoragePerformanceConfiguration<PP extends BaseStoragePerformancePackage> extends BasePerformanceConfiguration<PP> {
    /**
     * Unlike the filter type, which is fixed at construction, the filter can be replaced later
     * through setFilter.
     */
    private DeviceFilter filter;
    private final DeviceFilterType filterType;

    private static final String PACKAGE_AUDIT_NAME = "Perform: Storage";

	public StoragePerformanceConfiguration(DataSourceConfiguration dataSourceConfiguration, PackageMetaData metaData,
										   String dataSourceName, long dataSourceID, Properties props,
										   Licenses licenses) throws FrameworkException {
		super(dataSourceConfiguration, metaData,
              dataSourceName, dataSourceID, PACKAGE_AUDIT_NAME, props, licenses, false);

        // Without a storageperformance.filter property, the filter is built from an empty string.
        filter = new DeviceFilter(getProperty("storageperformance.filter", ""));
        // The default is the toString text of EXCLUDE, which typeFromName maps back to EXCLUDE; an
        // unrecognised value throws FrameworkException and aborts construction.
        filterType = DeviceFilterType.typeFromName(getProperty("storageperformance.filtertype", DeviceFilterType.EXCLUDE.toString()));
	}

    /**
     * Return current device filter.
     *
     * @return Filter
     */
    public DeviceFilter getFilter() {
        return filter;
    }

    /**
     * Set current device filter
     *
     * @param filter Filter
     */
    public void setFilter(DeviceFilter filter) {
        this.filter = filter;
    }

    /**
     * Return filter type. Up to date only on creation.
     *
     * @return Filter type
     */
    public DeviceFilterType getFilterType() {
        return filterType;
    }
}
