package com.seldania.sanscreen.acquisition.hostvirtualization.datasource;

import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.BaseFoundationDependantPackageMBean;

/**
 * Abstract JMX interface for virtualization performance gather
 */

public interface BaseHostVirtualizationPerformancePackageMBean 
extends BaseFoundationDependantPackageMBean {
}
