/*
 * Management interface that adds nothing beyond the inherited base package interface.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco;

import com.seldania.sanscreen.acquisition.foundation.datasource.BaseFoundationPackageMBean;

public interface CiscoDataSourceMBean extends BaseFoundationPackageMBean {
}
