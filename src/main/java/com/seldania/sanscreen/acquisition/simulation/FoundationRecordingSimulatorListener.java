/*
 * Receives the callbacks from a simulated foundation package. For each sample it creates a
 * PerformanceUpdateTestListener bound to the recording's current sample and, after the sample,
 * copies that listener's errors into the simulation result. Each reported odata document raises
 * the actual odata count and gets a report named after its expected file. It may also be
 * integrity-checked and compared, and its performance data is replayed through the per-sample
 * listener when checking is enabled and the recording marks that data as reported. As an
 * originator provider, it hands out increasing ids from a counter and ignores deletions.
 */
package com.seldania.sanscreen.acquisition.simulation;

import com.google.common.collect.ImmutableList;
import com.seldania.sanscreen.acquisition.foundation.datasource.BaseFoundationPackage;
import com.seldania.sanscreen.acquisition.foundation.datasource.FoundationUpdateHandler;
import com.seldania.sanscreen.acquisition.foundation.datasource.OdataChangeStatus;
import com.seldania.sanscreen.acquisition.foundation.datasource.OriginatorProvider;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationDataWrapper;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.framework.datasource.PollingPackage;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSSessionFileReader;
import com.seldania.sanscreen.acquisition.performance.listener.PerformanceIdResolver;
import com.seldania.sanscreen.acquisition.performance.samples.server.PerformanceData;
import com.seldania.sanscreen.acquisition.performance.samples.server.PerformanceSampleReporter;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet;
import com.seldania.sanscreen.acquisition.schema.odata2.OData2Root;
import com.seldania.sanscreen.acquisition.simulation.integrity.IntegrityCheckFactory;
import com.seldania.sanscreen.acquisition.simulation.odata.OdataComparator;
import com.seldania.sanscreen.acquisition.simulation.results.OdataReport;
import com.seldania.sanscreen.acquisition.simulation.results.SimulationResult;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class FoundationRecordingSimulatorListener extends RecordingSimulatorListener
			implements OriginatorProvider, FoundationUpdateHandler {

	private static final Logger logger = Logger.getLogger(FoundationRecordingSimulatorListener.class);

	/**
	 * Starts at zero, so the first id handed out is 1.
	 */
	private final AtomicLong nextOriginatorID = new AtomicLong(0);
	/**
	 * Stays null until startingSample runs, so finishedSample and handleOData2 depend on
	 * startingSample having been called for the current sample.
	 */
	private PerformanceUpdateTestListener performanceTestListener = null;

	public FoundationRecordingSimulatorListener(Simulation simulation, DSSessionFileReader recordingReader) {
		super(simulation, recordingReader);
	}

	@Override
	public void startingSample(BaseDataSource dataSource, PollingPackage packageInstance) {
		super.startingSample(dataSource, packageInstance);
		// A new listener is made for each sample, so errors from an earlier sample are not carried
		// over.
		performanceTestListener = new PerformanceUpdateTestListener(
					packageInstance.getConfiguration().getSimulationSession().getCurrentSample());
		performanceTestListener.setCheckData(getSimulationConfig().getCheckPerformanceData());
		performanceTestListener.startingSample(dataSource, packageInstance);
	}

	@Override
	public void finishedSample(BaseDataSource dataSource, PollingPackage packageInstance,
				BaseDataSource.PollStatus pollStatus) throws FrameworkException {
		super.finishedSample(dataSource, packageInstance, pollStatus);
		performanceTestListener.finishedSample(dataSource, packageInstance, pollStatus);
		// The result is changed only when errors exist. A failure flag set by an earlier sample is
		// never cleared here.
		if (performanceTestListener.hasErrors()) {
			SimulationResult simulationResult = simulation.getResult();
			simulationResult.setPerformanceDataComparisonFailed(true);
			// Copies the errors so that the result keeps its own fixed list.
			simulationResult.setPerformanceDataErrors(ImmutableList.copyOf(performanceTestListener.getErrors()));
		}
	}

	@Override
	protected PackageType getRecordingType() {
		return PackageType.FOUNDATION;
	}

	@Override
	public void reportManageURL(BaseDataSource dataSource, String url) {
	}

	@Override
	public void handleOData2(BaseFoundationPackage packageInstance, String originatorKey, String originatorDisplayName,
				OData2Root odataRoot, File odataFile, OdataChangeStatus changeset,
				FoundationDataWrapper wrapper, boolean force) throws FrameworkException {
		logger.info("Sample reported");
		// This count is compared against the expected count by the simulator after the run.
		simulation.getResult().setActualOdataCount(simulation.getResult().getActualOdataCount() + 1);
		// A null key is looked up as the empty string.
		if (originatorKey == null) {
			originatorKey = "";
		}
		// The sample's "system.originator.key" description maps an originator key to its expected
		// file name. When no name or an empty name is found, the odata file's own name is used.
		String expectedFileName = getCurrentSample().getDescription("system.originator.key").getProperty(originatorKey);
		if (StringUtils.isEmpty(expectedFileName)) {
			expectedFileName = odataFile.getName();
		}
		OdataReport report = simulation.createOdataReport(expectedFileName);
		if (getSimulationConfig().getCheckIntegrity()) {
			// An integrity failure is recorded on the report rather than thrown, so the comparison
			// and the performance checks still run.
			try {
				IntegrityCheckFactory.check(odataRoot);
			} catch (IntegrityException e) {
				report.setIntegrityCheckFailed(true);
				report.setIntegrityCheckMessage(e.getMessage());
			}
		}

		OdataComparator odataComparator = getSimulationConfig().getOdataComparator();
		if (odataComparator != null) {
			compareOdata(odataRoot, odataFile, odataComparator, report);
		}

		PerformanceData performanceData = wrapper.getPerformanceData();
		PerformanceIdResolver idResolver = wrapper.getIdResolver();
		// Performance data is replayed only when it is present and non-empty, checking is enabled,
		// and the recorded sample says it was reported.
		if (performanceData != null && !performanceData.isEmpty()
					&& getSimulationConfig().getCheckPerformanceData()
					&& wasPerformanceDataReported(packageInstance)) {

			// Each sample set returned by clear is reported to performanceTestListener, whose
			// checks decide the errors gathered in finishedSample.
			Iterable<ServerSampleSet> updates = performanceData.clear();
			for (ServerSampleSet update : updates) {
				try {
					PerformanceSampleReporter.reportPerformance(packageInstance.getDataSource(), packageInstance,
								performanceTestListener, update, -1, -1, idResolver);
				} catch (DataSourceErrorException e) {
					// The first failing set aborts the loop, and the remaining sets are not
					// reported.
					throw new FrameworkException("Failed to report performance data from foundation: " + e.getMessage(),
								e);
				}
			}

			// This writes the flag into the sample of the session being recorded, so replaying
			// that recording later lets wasPerformanceDataReported return true.
			if (packageInstance.getConfiguration().isRecording()) {
				packageInstance.getRecordingSession().getCurrentSample().getDescription()
							.setProperty("performance.data.reported", Boolean.TRUE.toString());
			}
		}
	}

	/**
	 * A missing property defaults to "false". Boolean.parseBoolean treats only "true", in any
	 * case, as true.
	 */
	private static boolean wasPerformanceDataReported(PollingPackage pkg) {
		return Boolean.parseBoolean(pkg.getConfiguration().getSimulationSession().getCurrentSample().getDescription()
					.getProperty("performance.data.reported", Boolean.FALSE.toString()));
	}

	@Override
	public long getOriginatorID(Long datasourceID, String originatorKey, String originatorDisplayName)
				throws FrameworkException {
		// All arguments are ignored, so every call returns a new id (1, then 2, then 3), even for
		// the same key.
		return nextOriginatorID.incrementAndGet();
	}

	@Override
	public long getOriginatorID(long datasourceID, String originatorKey, String originatorDisplayName,
				boolean createNew) throws FrameworkException {
		// createNew is ignored, and a new id is always issued.
		return getOriginatorID(Long.valueOf(datasourceID), originatorKey, originatorDisplayName);
	}

	@Override
	public void deleteOriginatorID(Long originatorID, String originatorKey) throws FrameworkException {
		// Do nothing
	}

}
