/*
 * Test listener for standalone runs that stands in for the sample, foundation and performance
 * update listeners. Lifecycle and sample callbacks only write log messages. Originator IDs come
 * from an in-memory counter and map, so an originator key gets the same ID for as long as this
 * object lives, unless it is deleted. The performance report methods log the management address
 * and ignore the samples and timing values.
 */
package com.seldania.sanscreen.acquisition.hostvirtualization.standalone;

import com.seldania.sanscreen.acquisition.foundation.standalone.FoundationStandaloneListener;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceStatus;
import com.seldania.sanscreen.acquisition.framework.datasource.PollingPackage;
import com.seldania.sanscreen.acquisition.hostvirtualization.datasource.BaseHostVirtualizationPerformancePackage;
import com.seldania.sanscreen.acquisition.hostvirtualization.datasource.HostVirtualizationPerformanceUpdatesListener;
import com.seldania.sanscreen.acquisition.schema.odata2.OData2Root;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Test implementation of the various data source listeners
 * to gather virtual machine performance.
 */

public class HostVirtualizationPerformanceStandaloneListener extends FoundationStandaloneListener
implements HostVirtualizationPerformanceUpdatesListener {

	private static final Logger logger = Logger.getLogger(HostVirtualizationPerformanceStandaloneListener.class);
	
	/** To get unique OriginatorIDs. */
    protected Long nextOriginatorID = 0L;
    
    /** To keep record of already allocated OriginatorIDs. */
    protected Map<String, Long> allocatedOriginators = new HashMap<>(20);

	@Override
	public void dataSourceStarting(BaseDataSource dataSource)
			throws FrameworkException {
		logger.info("Data Source starting");
	}

	@Override
	public void dataSourceStopping(BaseDataSource dataSource)
			throws FrameworkException {
		logger.info("Data Source stopping");
	}

	@Override
	public void dataSourceStatusChanged(BaseDataSource dataSource,
			DataSourceStatus oldStatus, DataSourceStatus newStatus,
			String message) {
		// The message argument is not logged; only the old and new status are.
		logger.info("Data Source status changed from " + oldStatus + " to " + newStatus);
	}

	@Override
	public void startingSample(BaseDataSource dataSource, PollingPackage pollType) {
		logger.info("Starting sample");
	}

	@Override
	public void sampleSuccessful(BaseDataSource baseDataSource,
			PollingPackage aPackage) throws FrameworkException {
		logger.info("Sample successfull");
	}

	@Override
	public void finishedSample(BaseDataSource dataSource, PollingPackage aPackage, BaseDataSource.PollStatus pollStatus) throws FrameworkException {
		logger.info("Finished sample");
	}

	@Override
	public void sampleFailed(BaseDataSource dataSource, PollingPackage pkg,
			DataSourceErrorException e) {
		// Both sampleFailed overloads log the exception message and stack trace at error level,
		// and nothing else is done.
		logger.error("Sample failed: " + e.getMessage(), e);
	}

	@Override
	public void sampleFailed(BaseDataSource dataSource,
			PollingPackage aPackage, Throwable e) {
		logger.error("Sample failed: " + e.getMessage(), e);
	}

	@Override
	public long getOriginatorID(Long datasourceID, String originatorKey,
			String originatorDisplayName) throws FrameworkException {
		// Lookup uses only originatorKey, while datasourceID and the display name are ignored. For
		// example, keys "a", "b" and then "a" again give 0, 1 and 0.
		Long originatorID = allocatedOriginators.get(originatorKey);
	    if (null == originatorID) {
	        originatorID = nextOriginatorID;
	        // The counter only ever grows, so a key that was deleted gets a new ID next time. In
	        // the example, deleting "a" and asking again gives 2.
	        nextOriginatorID = nextOriginatorID + 1;
	        allocatedOriginators.put(originatorKey, originatorID);
	    }
	    return originatorID;
	}

	@Override
	public void deleteOriginatorID(Long originatorID, String originatorKey)
			throws FrameworkException {
		// Removal is by key only, and the originatorID argument is not used.
		allocatedOriginators.remove(originatorKey);
	}

	public String[] getOriginatorCache() {
		// Always returns an empty array, whatever allocatedOriginators holds; cleanOriginatorCache
		// below also leaves that map alone.
		return new String[0];
	}
	
	public void cleanOriginatorCache() {

	}
	
	/**
	 * Does nothing, so the manage URL is not kept.
	 */
	@Override
	public void reportManageURL(BaseDataSource dataSource, String manageURL) {
	}

	/**
	 * The recording file and shouldReport are ignored.
	 */
	@Override
    public void recordingSessionDone(BaseDataSource dataSource, PollingPackage pkg, File file, boolean shouldReport)
            throws FrameworkException {
    }

	/**
	 * Logs a success message only; the OData root, XML, changed flag and change control data are
	 * not looked at.
	 */
	public void reportOData2(BaseDataSource dataSource,
			String originaorKey,
			String origintorDisplayName,
			OData2Root odataRoot, 
			String odataXML, 
			boolean changed, 
			Serializable changeControlData)
					throws FrameworkException { 
		logger.info("Sample successfull!");
	}

	@Override
	public void reportVirtualMachinePerformance(
			BaseHostVirtualizationPerformancePackage aPackage, 
			String managementIp,
			long sampleTime, 
			Map<String, String> samples, 
			long nextTimeAvailable) {
		// The second argument, named dataSourceManageURL in the interface, is only logged;
		// sampleTime, the samples map and nextTimeAvailable are ignored.
		logger.info("Reported performance for virutal machines managed by " + managementIp);
	}

	@Override
	public void reportHostPerformance(
			BaseHostVirtualizationPerformancePackage aPackage, 
			String managementIp,
			long sampleTime, 
			Map<String, String> samples, 
			long nextTimeAvailable) {
		// Host reports are handled like VM reports: only the address is logged.
		logger.info("Reported performance for hosts managed by " + managementIp);
	}

	@Override
	public void reportVirtualDiskPerformance(
			BaseHostVirtualizationPerformancePackage aPackage, 
			String managementIp,
			long sampleTime, 
			Map<String, String> samples, 
			long nextTimeAvailable) {
		// Virtual disk reports are handled the same way, with only the address logged.
		logger.info("Reported performance for virtual disks managed by " + managementIp);
	}

	@Override
	public void reportDataStorePerformance(
			BaseHostVirtualizationPerformancePackage aPackage, 
			String managementIp,
			long sampleTime, 
			Map<String, String> samples, 
			long nextTimeAvailable) {
		// Datastore reports are handled the same way, with only the address logged.
		logger.info("Reported performance for datastores managed by " + managementIp);
	}

}
