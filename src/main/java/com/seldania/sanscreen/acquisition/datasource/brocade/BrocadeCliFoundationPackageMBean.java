package com.seldania.sanscreen.acquisition.datasource.brocade;

import com.seldania.sanscreen.acquisition.foundation.datasource.BaseFoundationPackageMBean;

/**
 * Interface to expose operations on the Brocade CLI foundation package
 * for management (e.g. JConsole and JMX)
 */
public interface BrocadeCliFoundationPackageMBean extends BaseFoundationPackageMBean
{
}
