/*
 * Replays one integration recording. It derives the data source name from the recording file,
 * builds the package configuration either for unit-test or for standalone simulation, starts a
 * data source with the integration package and runs it once per recorded sample. For each sample
 * it adds a SampleResult, sets the expected report count from the recorded files and extracts the
 * recorded files that were not reported. The one recording reader serves the configuration and the
 * listener and is closed at the end whatever happens.
 */
package com.seldania.sanscreen.acquisition.simulation.integration;

import com.seldania.sanscreen.acquisition.buildtools.util.DataSourceUtils;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.PollingPackage;
import com.seldania.sanscreen.acquisition.framework.datasource.config.ConfigurationFactory;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.legacy.LegacyDSSessionFileReader;
import com.seldania.sanscreen.acquisition.integration.datasource.BaseIntegrationPackage;
import com.seldania.sanscreen.acquisition.integration.datasource.config.IntegrationConfiguration;
import com.seldania.sanscreen.acquisition.simulation.RecordingSimulator;
import com.seldania.sanscreen.acquisition.simulation.Simulation;
import com.seldania.sanscreen.acquisition.simulation.results.SampleResult;
import com.seldania.sanscreen.acquisition.simulation.results.SimulationResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * A simulator for running recordings of integration packages: each recorded sample is polled
 * again and the integration payloads it reports are checked against the recorded ones.
 */
public class IntegrationRecordingSimulator extends RecordingSimulator {

	private static final Logger logger = Logger.getLogger(IntegrationRecordingSimulator.class);

	private static final String INTEGRATION_PREFIX = "integration_";

	public IntegrationRecordingSimulator(Simulation simulation) {
		super(simulation);
	}

	@Override
	protected String getReportedFilePrefix() {
		return BaseIntegrationPackage.INTEGRATION_REPORT_PREFIX;
	}

	@Override
	public void run() throws IOException, FrameworkException {
		// Starts as null so the finally block can close it quietly even when opening the recording
		// fails.
		LegacyDSSessionFileReader recordingReader = null;
		try {
			File recordingFile = simulation.getRecordingFile();
			recordingReader = new LegacyDSSessionFileReader(recordingFile);

			String dataSourceName = recordingFile.getName();
			// Removes every leading prefix, not just one: "integration_integration_x" becomes "x".
			while (dataSourceName.startsWith(INTEGRATION_PREFIX)) {
				dataSourceName = dataSourceName.substring(INTEGRATION_PREFIX.length());
			}
			ConfigurationFactory factory = new ConfigurationFactory(dataSourceName, 1L);
			long dataSourceType = recordingReader.getDataSourceType();
			DataSourceConfiguration dataSourceConfiguration;
			IntegrationConfiguration<?> configuration;
			// With loadFromOci, an empty configuration for the recorded type is marked as a
			// simulation and the package is built for unit-test simulation; otherwise the conf
			// file that DataSourceUtils gives for the type is used for standalone simulation.
			if (config.getLoadFromOci()) {
				dataSourceConfiguration = factory.createEmpty(dataSourceType);
				dataSourceConfiguration.setSimulation(true);
				configuration = (IntegrationConfiguration<?>) factory
						.createPackageForUnitTestSimulation(dataSourceConfiguration, recordingReader, null);
			} else {
				DataSourceUtils.DsInfo dsInfo = DataSourceUtils.getDsInfo(dataSourceType);
				dataSourceConfiguration = factory.createForStandaloneSimulation(dsInfo.confFile);
				configuration = (IntegrationConfiguration<?>) factory
						.createPackageForStandaloneSimulation(dataSourceConfiguration, recordingReader);
			}
			// The reader is set as the package's simulation session before the configuration is
			// registered.
			configuration.setSimulationSession(recordingReader);
			dataSourceConfiguration.registerPackageConfiguration(configuration);

			logger.info("Instantiating data source (integration package) from ZIP file: " + recordingFile.getAbsolutePath());
			BaseDataSource dataSource = new BaseDataSource(dataSourceConfiguration);

			IntegrationRecordingSimulatorListener listener = new IntegrationRecordingSimulatorListener(simulation, recordingReader);
			// The same listener fills all three listener parameters.
			PollingPackage integrationPackage = configuration.instantiatePackage(dataSource, listener, listener, listener);
			dataSource.registerPackage(integrationPackage);

			logger.info("Simulating ZIP file: " + recordingFile.getAbsolutePath());
			// Started once before the sample loop and stopped after it.
			dataSource.start();

			SimulationResult result = simulation.getResult();
			int sampleCount = recordingReader.getNumberOfSamples();
			// An existing list of sample results is kept and appended to.
			if (result.getSampleResults() == null) {
				result.setSampleResults(new ArrayList<>(sampleCount));
			}
			for (int i = 0; i < sampleCount; i++) {
				// Each sample is opened before its name is read and before the package runs
				// against it.
				recordingReader.openSample();
				String sampleName = recordingReader.getCurrentSample().getName();
				SampleResult sampleResult = SampleResult.newBuilder().setSrcSampleName(sampleName).build();
				result.getSampleResults().add(sampleResult);

				dataSource.run(integrationPackage.getPackageName());

				// The expected count is the number of files recorded under the report prefix for
				// this sample; if it exceeds the count the run reported, the missing recorded
				// files are extracted.
				sampleResult.setExpectedReportCount(getReportedFiles(sampleName).size());
				if (sampleResult.getExpectedReportCount() > sampleResult.getActualReportCount()) {
					extractUnreportedFiles(simulation, recordingReader);
				}
			}
			// Reached only when every sample ran without an exception; the finally block closes
			// the reader either way.
			dataSource.stop();
		} finally {
			IOUtils.closeQuietly(recordingReader);
		}
	}
}
