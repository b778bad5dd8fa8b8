package com.seldania.sanscreen.acquisition.hostvirtualization.datasource;

import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.BaseFoundationDependantDataSourceSampleListener;
import com.seldania.sanscreen.acquisition.hostvirtualization.datasource.config.HostVirtualizationPerformanceConfiguration;

/**
 * Sample listener that manages tracking foundation dependant package runs 
 * by tracking whether or not the package was successfully 
 * completed with the foundation data it used.
 */

public class HostVirtualizationDataSourceSampleListener extends BaseFoundationDependantDataSourceSampleListener {

	/**
     * The constructor.
     * @param hostVirtualizationPerformanceConfiguration Configuration for the virtualization performance package.
     */
    public HostVirtualizationDataSourceSampleListener(HostVirtualizationPerformanceConfiguration hostVirtualizationPerformanceConfiguration) {
        // All run tracking lives in the base class; this only ties it to a host virtualization
        // performance configuration.
        super(hostVirtualizationPerformanceConfiguration);
    }
}
