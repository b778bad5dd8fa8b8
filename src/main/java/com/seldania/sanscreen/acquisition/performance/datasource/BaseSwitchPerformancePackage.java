/*
 * Adapts the generic performance package to switches. The inherited doPerformance hook passes the
 * data source and timeout tracker unchanged to doSwitchPerformance, which each concrete switch
 * package implements to do the actual collection. The class also keeps a per-instance debug flag
 * that starts false and is read and written through the MBean getter and setter, so it can be
 * changed while the package runs.
 */
package com.seldania.sanscreen.acquisition.performance.datasource;

import com.seldania.sanscreen.acquisition.common.TimeoutTracker;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationSummaryData;
import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.BasePerformancePackage;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.performance.ClockSynchronizer;
import com.seldania.sanscreen.acquisition.performance.datasource.config.SwitchPerformanceConfiguration;
import com.seldania.sanscreen.acquisition.performance.listener.PerformanceUpdateListener;

public abstract class BaseSwitchPerformancePackage<C extends SwitchPerformanceConfiguration, FSD extends FoundationSummaryData>
		extends BasePerformancePackage<C, FSD> implements BasePerformancePackageMBean {

	/**
	 * Package name constant; it is public so callers can refer to the performance package by this
	 * fixed string.
	 */
	public static final String PACKAGE = "performance";

	private boolean performanceDebugEnabled = false;

	protected BaseSwitchPerformancePackage(BaseDataSource dataSource, C configuration, DataSourceSampleListener sampleListener,
			PerformanceUpdateListener perfUpdateListener, ClockSynchronizer clockUpdater) {
		super(dataSource, configuration, sampleListener, perfUpdateListener, clockUpdater);
	}

	@Override
	protected void doPerformance(BaseDataSource dataSource, TimeoutTracker timeout) throws DataSourceErrorException,
			FrameworkException {
		doSwitchPerformance(dataSource, timeout);
	}

	/**
	 * Receives the same data source and timeout that were passed to doPerformance; any
	 * FrameworkException or DataSourceErrorException it throws propagates straight out of
	 * doPerformance.
	 */
	protected abstract void doSwitchPerformance(BaseDataSource physicalStore, TimeoutTracker timeout) throws FrameworkException,
			DataSourceErrorException;

	@Override
	public boolean isPerformanceDebugEnabled() {
		return performanceDebugEnabled;
	}

	@Override
	public void setPerformanceDebugEnabled(boolean debug) {
		this.performanceDebugEnabled = debug;
	}
}
