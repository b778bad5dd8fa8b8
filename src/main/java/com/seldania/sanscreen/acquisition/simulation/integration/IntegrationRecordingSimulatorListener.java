/*
 * Records simulation results for integration data sources, extending the generic recording
 * listener with the integration package type. When a sample starts, the base listener runs first,
 * and then the current sample result is tagged with the name of the sample being simulated. Each
 * reported payload increments the sample's report count and gets a report file, named from the
 * sample description or from the JSON file. The payload is then optionally diffed against the
 * recorded output with an integration-specific diff generator.
 */
package com.seldania.sanscreen.acquisition.simulation.integration;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.PollingPackage;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSSessionFileReader;
import com.seldania.sanscreen.acquisition.integration.datasource.BaseIntegrationPackage;
import com.seldania.sanscreen.acquisition.integration.datasource.IntegrationReportListener;
import com.seldania.sanscreen.acquisition.integration.datasource.IntegrationTypesUpdateListener;
import com.seldania.sanscreen.acquisition.integration.schema.IntegrationPayload;
import com.seldania.sanscreen.acquisition.simulation.PackageType;
import com.seldania.sanscreen.acquisition.simulation.RecordingSimulatorListener;
import com.seldania.sanscreen.acquisition.simulation.Simulation;
import com.seldania.sanscreen.acquisition.simulation.results.ReportFile;
import com.seldania.sanscreen.acquisition.simulation.results.SampleResult;

import java.io.File;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class IntegrationRecordingSimulatorListener extends RecordingSimulatorListener implements IntegrationReportListener, IntegrationTypesUpdateListener {
	private static final Logger logger = Logger.getLogger(IntegrationRecordingSimulatorListener.class);


	public IntegrationRecordingSimulatorListener(final Simulation simulation, final DSSessionFileReader recordingReader) {
		super(simulation, recordingReader);
	}

	private SampleResult getCurrentSampleResult() {
		return simulation.getCurrentSampleResult();
	}

	/**
	 * The super call must come first so the simulation's current sample result is in place before
	 * its destination sample name is set from the package's simulation session.
	 */
	@Override
	public void startingSample(final BaseDataSource dataSource, final PollingPackage pkg) {
		super.startingSample(dataSource, pkg);
		simulation.getCurrentSampleResult().setDstSampleName(
				pkg.getConfiguration().getSimulationSession().getCurrentSample().getName()
		);
	}

	@Override
	protected PackageType getRecordingType() {
		return PackageType.INTEGRATION;
	}

	@Override
	public void updateIntegrationTypes(Set<String> integrationTypes) throws FrameworkException {
	}

	@Override
	public void reportIntegrationPayload(BaseIntegrationPackage integrationPackage, IntegrationPayload integrationPayload, File integrationJsonFile) throws FrameworkException {
		logger.info("Integration data reported");

		SampleResult sampleResult = getCurrentSampleResult();

		// Every payload is counted, even when no comparison follows, so the actual report count
		// reflects all reports received during this sample.
		sampleResult.setActualReportCount(sampleResult.getActualReportCount()+1);

		String recordingKey = integrationPayload.getRecordingKey();
		// The sample description maps the payload's recording key to a report file name. A null or
		// empty entry falls back to the reported JSON file's own name, so a payload whose key has
		// no mapping keeps the JSON file's name unchanged.
		String integrationFileName = simulation.getCurrentSampleDescription().getProperty(recordingKey);
		if (StringUtils.isEmpty(integrationFileName)) {
			integrationFileName = integrationJsonFile.getName();
		}
		ReportFile report = simulation.createReportFile(integrationFileName);

		// Diffing runs only when the simulation config enables report comparison; the JSON file
		// and the report file created above are both passed in.
		if (getSimulationConfig().getCompareReportFiles())
			compareReportFiles(integrationJsonFile, new IntegrationDiffGenerator(), report);
	}
}
