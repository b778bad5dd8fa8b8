/*
 * Management interface that adds a readable and writable debug-performance flag to the base
 * storage-performance package attributes.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_performance_CLI;

import com.seldania.sanscreen.acquisition.storageperformance.datasource.BaseStoragePerformancePackageMBean;

public interface ClariionPerformanceCLIMBean extends BaseStoragePerformancePackageMBean
{
    public boolean isDebugPerformance();
    public void setDebugPerformance(final boolean enable);
}
