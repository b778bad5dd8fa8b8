/*
 * Runs one performance collection pass for host virtualization on top of data from the foundation
 * package, with subclasses doing the actual collection. On each run, doPerformance takes the
 * current report from the foundation data processor and stores its summary data. It also wraps
 * that report in a FoundationContext. If the summary is empty it fails the run; otherwise it calls
 * the subclass hook and then flushes the collected performance through that same context. The
 * summary and context fields are shared state read by the accessors, so those accessors only have
 * data once doPerformance has run at least once.
 */
package com.seldania.sanscreen.acquisition.hostvirtualization.datasource;

import com.seldania.sanscreen.acquisition.common.TimeoutTracker;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.BaseVirtualizationFoundationSummaryData;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationDataReport;
import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.BasePerformancePackage;
import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.FoundationContext;
import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.SingleItemFoundationDataProcessor;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.hostvirtualization.datasource.config.HostVirtualizationPerformanceConfiguration;
import com.seldania.sanscreen.acquisition.performance.ClockSynchronizer;
import com.seldania.sanscreen.acquisition.performance.listener.PerformanceIdResolver;
import com.seldania.sanscreen.acquisition.performance.listener.PerformanceUpdateListener;
import com.seldania.sanscreen.acquisition.performance.samples.server.PerformanceData;
import com.seldania.sanscreen.acquisition.schema.odata2.Host;
import com.seldania.sanscreen.acquisition.schema.odata2.VirtualMachine;

import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Base for virtual machine performance packages. We report performance based on
 * the foundation information.
 */

public abstract class BaseHostVirtualizationPerformancePackage<
C extends HostVirtualizationPerformanceConfiguration, FSD extends BaseVirtualizationFoundationSummaryData> 
extends BasePerformancePackage<C, FSD> implements BaseHostVirtualizationPerformancePackageMBean {

	public static final String PACKAGE = "hostvirtualization";
	private static final Logger logger = Logger.getLogger(BaseHostVirtualizationPerformancePackage.class);
	
	// handles keeping track of the foundation data since we only need one invocation
	private final SingleItemFoundationDataProcessor<FSD> foundationDataProcessor;
	
	// summary data from the latest foundation package export
	private FSD foundationSummaryData;
	// foundation information for the latest foundation package export
	private FoundationContext foundationContext = null;

	protected BaseHostVirtualizationPerformancePackage(BaseDataSource dataSource, C configuration, 
			DataSourceSampleListener dataSourceSampleListener, 
			PerformanceUpdateListener performanceUpdateListener,
			ClockSynchronizer clock) {
		super(dataSource, configuration, dataSourceSampleListener, performanceUpdateListener, clock);
		
		// The processor is built from the same configuration as the package, and it supplies the
		// foundation report that each doPerformance run reads.
		foundationDataProcessor = new SingleItemFoundationDataProcessor<>(configuration);
	}

	@Override
	public SingleItemFoundationDataProcessor<FSD> getFoundationDataProcessor() {
		return foundationDataProcessor;
	}

	/**
	 * Returns summary information for the latest foundation data export. Subclasses can
	 * use this to get the names/keys of the virtualization entities discovered during
	 * foundation.
	 */
	public FSD getFoundationSummaryData() {
		return foundationSummaryData;
	}

	public FoundationContext getFoundationContext() {
		return foundationContext;
	}

	public PerformanceIdResolver getIdResolver() {
		// foundationContext stays null until the first doPerformance call, so calling this earlier
		// throws NullPointerException.
		return foundationContext.getIdResolver();
	}

	@Override
	protected void doPerformance(BaseDataSource dataSource, final TimeoutTracker timeoutTracker)
	throws DataSourceErrorException, FrameworkException {
		
		// The report is read once per run and held in a final local, so the summary data and the
		// context's resolver and performance data all come from the same report.
		final FoundationDataReport<FSD> foundationReport = foundationDataProcessor.getCurrentFoundationDataReport();
		foundationSummaryData = foundationReport.getData();
		// Both fields are assigned before the empty check, so a run that then fails still leaves
		// them pointing at this report.
		foundationContext = new FoundationContext() {
        	
            @Override
            public PerformanceIdResolver getIdResolver() {
            	return foundationReport.getIdResolver();
            }

			@Override
			public PerformanceData getPerformanceData() {
				return foundationReport.getPerformanceData();
			}   
        };
		
		// This check stops the run before the subclass hook, so doHostVirtualizationPerformance
		// never runs without any foundation entities to report on.
		if(foundationSummaryData.isEmpty()) {
			logger.warn("No virtual servers were reported by the foundation.");
			String errorMessage = "No virtual servers were reported by the foundation, no performance to report";
	    	throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, 
	    			errorMessage, errorMessage);
		}
		
		// The hook must run before the flush, because the flush pushes whatever performance the
		// hook gathered through the context built above.
		doHostVirtualizationPerformance(timeoutTracker);
		
		flushPerformanceData(foundationContext, timeoutTracker);
    }
	
	public String getManagementIpFromFoundation() {
		// Reads the latest stored summary, so before the first doPerformance call this throws
		// NullPointerException.
		return getFoundationSummaryData().getManagementIpFromFoundation();
	}
	
	public Set<Host.HostKey> getHostsToReport() {
		// The key sets come from the latest foundation summary, so they change only when
		// doPerformance picks up a newer report.
		return getFoundationSummaryData().getFoundationHostKeys();
	}
	
	public Set<VirtualMachine.VirtualMachineKey> getVMsToReport() {
		return getFoundationSummaryData().getFoundationVmKeys();
	}
	
	public final boolean isPerformanceReportedForHost(Host.HostKey hostKey) {
		// This is final so subclasses keep one rule: a host is reported only if the foundation
		// exported its key. For example, a key that is in the summary's host set gives true, and
		// any other key gives false.
		return getHostsToReport().contains(hostKey);
	}
	
	public final boolean isPerformanceReportedForVM(VirtualMachine.VirtualMachineKey vmKey) {
		// Uses the same rule as the host check, but against the foundation's VM key set.
		return getVMsToReport().contains(vmKey);
	}
	
	/**
	 * Implemented by sub classes to retrieve and report host, virtual machine and/or datastore
	 * performance.
	 * @param timeoutTracker
	 * @throws FrameworkException
	 * @throws DataSourceErrorException 
	 */
	protected abstract void doHostVirtualizationPerformance(TimeoutTracker timeoutTracker) 
	throws FrameworkException, DataSourceErrorException;
}
