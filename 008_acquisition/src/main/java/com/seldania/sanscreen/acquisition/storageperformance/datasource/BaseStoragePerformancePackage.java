/*
 * Fixes the performance step for storage-performance packages: the inherited doPerformance hook
 * passes the data source and timeout tracker straight to doArrayPerformance, which each concrete
 * subclass must supply. The constructor passes every collaborator unchanged to
 * BasePerformancePackage.
 */
package com.seldania.sanscreen.acquisition.storageperformance.datasource;

import com.seldania.sanscreen.acquisition.common.TimeoutTracker;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationSummaryData;
import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.BasePerformancePackage;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.performance.ClockSynchronizer;
import com.seldania.sanscreen.acquisition.performance.listener.PerformanceUpdateListener;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.config.StoragePerformanceConfiguration;

/**
 * Abstract base class for Storage Performance data source packages
 *
 */

public abstract class BaseStoragePerformancePackage<C extends StoragePerformanceConfiguration, FSD extends FoundationSummaryData<?>>
		extends BasePerformancePackage<C, FSD> implements BaseStoragePerformancePackageMBean {

	public static final String PACKAGE = "storageperformance";

	/**
	 * Protected, so only subclasses can construct it. The bound on C limits configurations to
	 * StoragePerformanceConfiguration or a subtype.
	 */
	protected BaseStoragePerformancePackage(BaseDataSource dataSource, C configuration,
			DataSourceSampleListener dataSourceSampleListener, PerformanceUpdateListener performanceUpdateListener,
			ClockSynchronizer clockSynchronizer) {
		super(dataSource, configuration, dataSourceSampleListener, performanceUpdateListener, clockSynchronizer);
	}

	@Override
	protected void doPerformance(BaseDataSource dataSource, TimeoutTracker tt)
			throws DataSourceErrorException, FrameworkException {
		
		// Nothing runs before or after this call. Any DataSourceErrorException or
		// FrameworkException from the subclass reaches the caller of doPerformance unchanged.
		doArrayPerformance(dataSource, tt);
	}

	/**
	 * Subclasses put their collection work here and receive exactly the dataSource and tt given to
	 * doPerformance.
	 */
	protected abstract void doArrayPerformance(BaseDataSource dataSource, TimeoutTracker tt)
			throws FrameworkException, DataSourceErrorException;

}
