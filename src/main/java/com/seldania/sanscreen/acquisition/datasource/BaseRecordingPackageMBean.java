package com.seldania.sanscreen.acquisition.datasource;

import com.seldania.sanscreen.acquisition.framework.datasource.BasePollingPackageMBean;

/**
 * BaseRecordingPackage Interface. Methods here will be accessible via JMX.
 *
 */

public interface BaseRecordingPackageMBean extends BasePollingPackageMBean
{

  // Will contain only JMX related methods that are common to all recording packages.

}
