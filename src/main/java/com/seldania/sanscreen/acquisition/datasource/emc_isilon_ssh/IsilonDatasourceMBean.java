/*
 * Isilon management interface; adds no members to the base foundation interface.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh;

import com.seldania.sanscreen.acquisition.foundation.datasource.BaseFoundationPackageMBean;

public interface IsilonDatasourceMBean extends BaseFoundationPackageMBean {
}
