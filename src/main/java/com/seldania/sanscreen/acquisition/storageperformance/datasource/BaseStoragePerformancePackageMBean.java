/*
 * Management interface for storage performance packages; it adds no operations to
 * BaseFoundationDependantPackageMBean.
 */
package com.seldania.sanscreen.acquisition.storageperformance.datasource;

import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.BaseFoundationDependantPackageMBean;

public interface BaseStoragePerformancePackageMBean extends BaseFoundationDependantPackageMBean
{

}
