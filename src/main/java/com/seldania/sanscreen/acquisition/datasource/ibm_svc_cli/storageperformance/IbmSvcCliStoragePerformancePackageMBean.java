/*
 * Management interface for the storage performance package; it adds nothing to the base foundation
 * package interface.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.storageperformance;

import com.seldania.sanscreen.acquisition.foundation.datasource.BaseFoundationPackageMBean;

public interface IbmSvcCliStoragePerformancePackageMBean extends
		BaseFoundationPackageMBean {
}
