/*
 * Receives the data lake and log ingestion payloads that an integration package reports during a
 * simulated sample and turns each one into a report of the current simulation. Both callbacks
 * build a recording key from the payload and pass it, with the payload file, to reportPayload.
 * That method raises the sample's actual report count, creates a report file and, if configured,
 * diffs the payload against the recording with IntegrationDiffGenerator.
 */
package com.seldania.sanscreen.acquisition.simulation.integration;

import com.seldania.sanscreen.acquisition.common.TimeoutTracker;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSSessionFileReader;
import com.seldania.sanscreen.acquisition.integration.datasource.BaseIntegrationPackage;
import com.seldania.sanscreen.acquisition.integration.datasource.DatalakeReportListener;
import com.seldania.sanscreen.acquisition.integration.datasource.LogIngestionReportListener;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;
import com.seldania.sanscreen.acquisition.integration.schema.logingestion.LogIngestionPayload;
import com.seldania.sanscreen.acquisition.simulation.PackageType;
import com.seldania.sanscreen.acquisition.simulation.RecordingSimulatorListener;
import com.seldania.sanscreen.acquisition.simulation.Simulation;
import com.seldania.sanscreen.acquisition.simulation.results.ReportFile;
import com.seldania.sanscreen.acquisition.simulation.results.SampleResult;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Listener that counts the data lake (analytics) and log ingestion (EMS) payloads of the current
 * sample and, when the config asks for it, diffs each payload file against the one the recording
 * holds under the same recording key.
 */
public class AnalyticsRecordingSimulatorListener extends RecordingSimulatorListener implements DatalakeReportListener,
		LogIngestionReportListener {
	private static final Logger logger = Logger.getLogger(AnalyticsRecordingSimulatorListener.class);

	public AnalyticsRecordingSimulatorListener(final Simulation simulation, final DSSessionFileReader recordingReader) {
		super(simulation, recordingReader);
	}

	/**
	 * Recordings read by this listener are of the integration package type.
	 */
	@Override
	protected PackageType getRecordingType() {
		return PackageType.INTEGRATION;
	}

	@Override
	public void reportDatalakePayload(BaseIntegrationPackage<?> integrationPackage, DatalakePayload datalakePayload,
			File datalakePayloadFile, TimeoutTracker timeoutTracker) throws FrameworkException {
		logger.info("Data lake payload reported: " + datalakePayload.category + " " + datalakePayload.measurementName);

		// the key the package records the payload file under
		reportPayload(String.format("%s_%s_%s", "analytics", datalakePayload.category,
				StringUtils.replace(datalakePayload.measurementName, ":", "_")), datalakePayloadFile);
	}

	@Override
	public void reportLogIngestionPayload(BaseIntegrationPackage integrationPackage, LogIngestionPayload logIngestionPayload,
			File logIngestionPayloadFile, TimeoutTracker timeoutTracker) {
		logger.info("Log ingestion payload reported: " + logIngestionPayload.name);

		// the key the package records the payload file under
		reportPayload(String.format("%s_%s", "ontap-ems", StringUtils.replace(logIngestionPayload.name, ":", "_")),
				logIngestionPayloadFile);
	}

	/**
	 * Keys come from the two callbacks with colons replaced by underscores: category "cpu" with
	 * measurement "node:cpu" gives "analytics_cpu_node_cpu", and a log ingestion name "a:b" gives
	 * "ontap-ems_a_b".
	 */
	private void reportPayload(String recordingKey, File payloadFile) {
		SampleResult sampleResult = simulation.getCurrentSampleResult();
		// The count rises before any comparison, so it rises even when file comparison is off; the
		// simulator checks it against the expected count after the sample.
		sampleResult.setActualReportCount(sampleResult.getActualReportCount() + 1);

		// The key is looked up among the current sample description's properties taken under the
		// integration report prefix; if no such property exists, the payload file's own name names
		// the report.
		String fileName = Simulation.subProperties(simulation.getCurrentSampleDescription(),
				BaseIntegrationPackage.INTEGRATION_REPORT_PREFIX).getProperty(recordingKey, payloadFile.getName());
		ReportFile report = simulation.createReportFile(fileName);

		// The diff runs only when the simulation config asks for it, each time with a new
		// IntegrationDiffGenerator.
		if (getSimulationConfig().getCompareReportFiles()) {
			compareReportFiles(payloadFile, new IntegrationDiffGenerator(), report);
		}
	}
}
