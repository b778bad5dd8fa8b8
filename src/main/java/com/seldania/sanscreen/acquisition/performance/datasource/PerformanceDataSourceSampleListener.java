/*
 * Sample listener for switch performance packages; it only passes the switch performance
 * configuration to the foundation-dependent base listener and adds no behaviour.
 */
package com.seldania.sanscreen.acquisition.performance.datasource;

import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.BaseFoundationDependantDataSourceSampleListener;
import com.seldania.sanscreen.acquisition.performance.datasource.config.SwitchPerformanceConfiguration;

public class PerformanceDataSourceSampleListener extends BaseFoundationDependantDataSourceSampleListener {

	public PerformanceDataSourceSampleListener(SwitchPerformanceConfiguration configuration) {
		super(configuration);
	}
}
