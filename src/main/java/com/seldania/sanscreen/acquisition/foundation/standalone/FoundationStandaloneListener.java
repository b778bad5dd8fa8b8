/*
 * Handles the callbacks a foundation package makes while it runs standalone. Most lifecycle and
 * sample events are only logged. A failed sample records its message and exception and clears the
 * success flag, which callers read afterwards through isSuccess, getError and
 * getDatasourceException. Originator IDs come from an in-memory counter that starts at 0, one ID
 * per distinct originator key. Generated OData is logged but neither stored nor sent.
 */
package com.seldania.sanscreen.acquisition.foundation.standalone;

import com.seldania.sanscreen.acquisition.foundation.datasource.BaseFoundationPackage;
import com.seldania.sanscreen.acquisition.foundation.datasource.FoundationUpdateHandler;
import com.seldania.sanscreen.acquisition.foundation.datasource.OdataChangeStatus;
import com.seldania.sanscreen.acquisition.foundation.datasource.OriginatorProvider;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationDataWrapper;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceLifeCycleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceStatus;
import com.seldania.sanscreen.acquisition.framework.datasource.PollingPackage;
import com.seldania.sanscreen.acquisition.schema.odata2.OData2Root;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class FoundationStandaloneListener implements FoundationUpdateHandler, DataSourceSampleListener, OriginatorProvider, DataSourceLifeCycleListener {
	private static final Logger logger = Logger.getLogger(FoundationStandaloneListener.class);
	
	/**
	 * Next ID to hand out. It grows by one for each new key and never goes back, even after
	 * deleteOriginatorID.
	 */
	protected Long nextOriginatorID = 0L;
	/**
	 * Maps each originator key to its ID; only the key decides the ID.
	 */
	protected Map<String, Long> allocatedOriginators = new HashMap<String, Long>(20);

	/**
	 * Starts true and is only ever set to false, since no method sets it back. One failed sample
	 * therefore marks the whole run failed. volatile makes the write visible to a thread that
	 * reads it afterwards.
	 */
	private volatile boolean success = true;
	/**
	 * Message of the latest failure. A later failure overwrites an earlier one, and it stays null
	 * while no sample has failed; the same holds for datasourceException.
	 */
	private String error = null;
	private Throwable datasourceException = null;
	
	public Throwable getDatasourceException() {
		return datasourceException;
	}

	public void dataSourceStarting(BaseDataSource dataSource) throws FrameworkException {
		logger.info("Data Source starting");
	}

	public void dataSourceStopping(BaseDataSource dataSource) throws FrameworkException {
		logger.info("Data Source stopping");
	}

	public void dataSourceStatusChanged(BaseDataSource dataSource, DataSourceStatus oldStatus, DataSourceStatus newStatus, String message) {
		logger.info("Data Source status changed from " + oldStatus + " to " + newStatus);
	}

	public void startingSample(BaseDataSource dataSource, PollingPackage pollType) {
		logger.info("Starting sample");
	}

	public void sampleSuccessful(BaseDataSource baseDataSource, PollingPackage aPackage) throws FrameworkException {
		logger.info("Sample successfull");
	}

	public void finishedSample(BaseDataSource dataSource, PollingPackage aPackage, BaseDataSource.PollStatus pollStatus) throws FrameworkException {
		logger.info("Finished sample");
	}

	public void canceledSample(BaseDataSource dataSource, PollingPackage aPackage) throws FrameworkException {
		logger.info("Canceled sample");
	}

	/**
	 * Both overloads record the same three values; the stored message may be null if the exception
	 * carries none.
	 */
	public void sampleFailed(BaseDataSource dataSource, PollingPackage pkg, DataSourceErrorException e) {
		error = e.getMessage();
		datasourceException = e;
		success = false;
	}

	public void sampleFailed(BaseDataSource dataSource, PollingPackage aPackage, Throwable e) {
		error = e.getMessage();
		datasourceException = e;
		success = false;
	}

	public boolean isSuccess() {
		return success;
	}

	/**
	 * Lets a subclass mark the run failed without an exception, leaving error and
	 * datasourceException unchanged.
	 */
	protected void markFailed() {
		success = false;
	}
	public String getError() {
		return error;
	}
	
	@Override
	public long getOriginatorID(Long datasourceID, String originatorKey, String originatorDisplayName) throws FrameworkException {
		// Example: keys "a", "b", "a" receive IDs 0, 1 and 0. The data source ID and display name
		// play no part in the result.
		Long originatorID = allocatedOriginators.get(originatorKey);
		if (originatorID == null) {
			Long nextOriginatorID = this.nextOriginatorID;
			this.nextOriginatorID = this.nextOriginatorID + 1;
			originatorID = nextOriginatorID;
			allocatedOriginators.put(originatorKey, originatorID);
		} 
		return originatorID;		
	}

	@Override
	public long getOriginatorID(long datasourceID, String deviceKey, String originatorName, boolean performDuplicateDatasourceCheck) throws FrameworkException {
		// The duplicate-check flag does not change the result; the call goes through the key-based
		// lookup above.
		return getOriginatorID(Long.valueOf(datasourceID), deviceKey, originatorName);
	}

	@Override
	public void deleteOriginatorID(Long originatorID, String originatorKey) throws FrameworkException {
		// Removal is by key alone, and the counter does not go back. If the same key is asked for
		// again, it gets a new, higher ID.
		allocatedOriginators.remove(originatorKey);
	}

	@Override
	public void reportManageURL(BaseDataSource dataSource, String manageURL) {
		// noop
	}

	/**
	 * Only logs; the OData root, file and change status are not kept.
	 */
	@Override
	public void handleOData2(BaseFoundationPackage foundationPackage, String originaorKey, String origintorDisplayName, OData2Root odataRoot, File odataFile, OdataChangeStatus odataChangeStatus, FoundationDataWrapper context, boolean forceReport)
			throws FrameworkException {

		logger.info("Sample generated odata");

	}

	/**
	 * Only logs that a session was reported; the recording file is not read here, whatever
	 * shouldReport says.
	 */
	public void recordingSessionDone(BaseDataSource dataSource, PollingPackage aPackage, File recordingSession, boolean shouldReport) throws FrameworkException {

		try {
			logger.info("Reported Recording Session!"); //$NON-NLS-1$

		} catch (Throwable t) {
			System.out.println(String.format("caught %s: %s", t.getClass().getSimpleName(), t.getMessage())); //$NON-NLS-1$
			t.printStackTrace();
		}
	}
}
