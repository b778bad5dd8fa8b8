/*
 * Replays one recorded foundation session from its file. It opens a reader on the recording and
 * builds a data source configuration, either empty from the recording's type or from that type's
 * configuration file. It then wires in a FoundationRecordingSimulatorListener and runs the data
 * source once under the name "foundation". Afterwards it extracts unreported odata files when
 * fewer were reported than expected, and saves any performance errors. The reader is closed
 * whether or not the run succeeds.
 */
package com.seldania.sanscreen.acquisition.simulation;

import com.seldania.sanscreen.acquisition.buildtools.util.DataSourceUtils;
import com.seldania.sanscreen.acquisition.foundation.datasource.config.FoundationConfiguration;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.PollingPackage;
import com.seldania.sanscreen.acquisition.framework.datasource.config.ConfigurationFactory;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.legacy.LegacyDSSessionFileReader;
import com.seldania.sanscreen.acquisition.simulation.results.SimulationResult;
import com.seldania.sanscreen.acquisition.simulation.util.SimulationUtils;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class FoundationRecordingSimulator extends RecordingSimulator {

	private static final Logger logger = Logger.getLogger(FoundationRecordingSimulator.class);

	public FoundationRecordingSimulator(Simulation simulation) {
		super(simulation);
	}

	@Override
	protected String getReportedFilePrefix() {
		// This matches the description name the listener uses to map originator keys to expected
		// odata file names.
		return "system.originator.key";
	}

	@Override
	public void run() throws IOException, FrameworkException {
		// Declared outside the try so that the finally block can close it. It stays null if
		// opening the file throws.
		LegacyDSSessionFileReader recordingReader = null;
		try {
			File recordingFile = simulation.getRecordingFile();
			recordingReader = new LegacyDSSessionFileReader(recordingFile);

			DataSourceConfiguration dataSourceConfiguration;
			FoundationConfiguration configuration;
			// Repeated prefixes are all removed. For example, foundation_foundation_x.zip becomes
			// x.zip.
			String dataSourceName = stripFoundationPrefix(recordingFile.getName());
			ConfigurationFactory factory = new ConfigurationFactory(dataSourceName, 1L);
			// The first branch builds an empty configuration of the recording's type and flags it
			// as a simulation. The second loads the configuration file registered for that type.
			if (config.getLoadFromOci()) {

				long dataSourceType = recordingReader.getDataSourceType();
				dataSourceConfiguration = factory.createEmpty(dataSourceType);
				dataSourceConfiguration.setSimulation(true);

				configuration = (FoundationConfiguration) factory
							.createPackageForUnitTestSimulation(dataSourceConfiguration, recordingReader, null);

			} else {
				long dataSourceType = recordingReader.getDataSourceType();
				DataSourceUtils.DsInfo dsInfo = DataSourceUtils.getDsInfo(dataSourceType);
				File ociFile = dsInfo.confFile;

				dataSourceConfiguration = factory.createForStandaloneSimulation(ociFile);
				configuration = (FoundationConfiguration) factory
							.createPackageForStandaloneSimulation(dataSourceConfiguration, recordingReader);
			}

			// The reader is attached before the package is instantiated, because the listener
			// reads the current sample through the package configuration's simulation session.
			configuration.setSimulationSession(recordingReader);
			dataSourceConfiguration.registerPackageConfiguration(configuration);

			logger.info("Instantiating data source (foundation package) from ZIP file: "
						+ recordingFile.getAbsolutePath());

			BaseDataSource dataSource = new BaseDataSource(dataSourceConfiguration);

			// One listener object fills all four listener roles of the package.
			FoundationRecordingSimulatorListener listener = new FoundationRecordingSimulatorListener(simulation,
						recordingReader);
			PollingPackage packageInstance = configuration
						.instantiatePackage(dataSource, listener, listener, listener, listener);
			dataSource.registerPackage(packageInstance);

			logger.info("Simulating ZIP file: " + recordingFile.getAbsolutePath());

			// The whole recording is replayed between start and stop, so the result counts are
			// final once stop returns.
			dataSource.start();
			dataSource.run("foundation");
			dataSource.stop();

			final SimulationResult result = simulation.getResult();
			// handleOData2 increments the actual count once per reported document, so a shortfall
			// means some expected files were never reported.
			if (result.getExpectedOdataCount() > result.getActualOdataCount()) {
				extractUnreportedOdataFiles(simulation, recordingReader);
			}

			// A failure to save is only logged, so the run still ends normally and the reader is
			// still closed.
			try {
				SimulationUtils.savePerformanceErrors(simulation, result.getPerformanceDataErrors());
			} catch (IOException e) {
				logger.error("Failed to save performance errors", e);
			}
		} finally {
			if (recordingReader != null) {
				recordingReader.close();
			}
		}
	}

	private static String stripFoundationPrefix(String name) {
		String retval = name;
		while (retval.startsWith("foundation_")) {
			retval = retval.substring("foundation_".length());
		}
		return retval;
	}

}
