package com.seldania.sanscreen.acquisition.integration.datasource;

import com.seldania.sanscreen.acquisition.framework.datasource.BasePollingPackageMBean;

/**
 * MBean interface for integration packages.
 *
 */
public interface BaseIntegrationPackageMBean extends BasePollingPackageMBean {
    
}
