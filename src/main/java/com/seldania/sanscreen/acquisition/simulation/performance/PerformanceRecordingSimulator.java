/*
 * Replays a recorded performance data-source session and checks what it reports against the
 * recording. It opens the recording and takes the foundation recording from its first sample. It
 * then builds one BaseDataSource with a foundation package and a performance package, and runs
 * foundation once. After that, each sample runs the performance package, preceded from the second
 * sample on by any foundation recording that sample carries. The key counts gathered by
 * PerformanceRecordingSimulatorListener fill each SampleResult, and unreported files are extracted
 * when fewer keys were reported than expected. Readers are closed and temporary foundation
 * recordings deleted in a finally block, even when a step throws.
 */
package com.seldania.sanscreen.acquisition.simulation.performance;

import com.google.common.collect.ImmutableSet;
import com.seldania.sanscreen.acquisition.buildtools.util.DataSourceUtils;
import com.seldania.sanscreen.acquisition.foundation.datasource.config.FoundationConfiguration;
import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.config.BasePerformanceConfiguration;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.PollingPackage;
import com.seldania.sanscreen.acquisition.framework.datasource.config.ConfigurationFactory;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSSessionFileReader;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.legacy.LegacyDSSessionFileReader;
import com.seldania.sanscreen.acquisition.performance.ClockSynchronizer;
import com.seldania.sanscreen.acquisition.simulation.FoundationRecordingSimulatorListener;
import com.seldania.sanscreen.acquisition.simulation.RecordingSimulator;
import com.seldania.sanscreen.acquisition.simulation.Simulation;
import com.seldania.sanscreen.acquisition.simulation.results.SampleResult;
import com.seldania.sanscreen.acquisition.simulation.results.SimulationResult;
import com.seldania.sanscreen.acquisition.simulation.util.SimulationUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * A simulator for running recordings of Performance data sources.
 */
public class PerformanceRecordingSimulator extends RecordingSimulator {

	private static final Logger logger = Logger.getLogger(PerformanceRecordingSimulator.class);

	public static final ImmutableSet<String> PERFORMANCE_PACKAGE_NAMES = ImmutableSet.of( "performance", "storageperformance", "hostvirtualization");

	/**
	 * Each package name with a trailing '_' appended, used by stripPerformancePrefix to recognise
	 * and peel prefixes such as "performance_" off the recording file name.
	 */
	private static final String[] PERFORMANCE_PREFIXES = PERFORMANCE_PACKAGE_NAMES.stream().map(name -> name + '_').collect(Collectors.toList()).toArray(new String[0]);

	public PerformanceRecordingSimulator(Simulation simulation) {
		super(simulation);
	}

	@Override
	protected String getReportedFilePrefix() {
		// Fixed prefix handed to RecordingSimulator through this override.
		return "integration-json";
	}

	@Override
	public void run() throws IOException, FrameworkException {
	    DSSessionFileReader recordingReader = null;
	    DSSessionFileReader foundationRecording = null;
        List<DSSessionFileReader> foundationRecordings = new LinkedList<>();

        try {

	        File recordingFile = simulation.getRecordingFile();
			recordingReader = new LegacyDSSessionFileReader(recordingFile);
			
			// An empty recording is rejected before anything else, because the foundation
			// recording is taken from the first sample.
			if (recordingReader.getNumberOfSamples() == 0) {
				throw new IOException("Foundation dependent recording did not have any samples!");
			}
			
			// Get the Foundation recording
			foundationRecording = recordingReader.retrieveFirstFoundationRecording();
			if (foundationRecording == null) {
				throw new IOException("Could not find a foundation recording in first sample!");
			}
			// Tracked in the list so the finally block can delete its file if it is temporary,
			// even when a later step fails.
			foundationRecordings.add(foundationRecording);
			
			String dataSourceName = stripPerformancePrefix(recordingFile.getName());
			ConfigurationFactory factory = new ConfigurationFactory(dataSourceName, 1L);
			DataSourceConfiguration dataSourceConfiguration;
			// When loading from OCI, an empty configuration of the recording's data source type is
			// created and flagged as a simulation; otherwise the configuration is built from the
			// conf file that DataSourceUtils maps to that type.
			if (config.getLoadFromOci()) {
				dataSourceConfiguration = factory.createEmpty(recordingReader.getDataSourceType());
				dataSourceConfiguration.setSimulation(true);
			} else {
				long dsType = recordingReader.getDataSourceType();
				DataSourceUtils.DsInfo dsInfo = DataSourceUtils.getDsInfo(dsType);
				dataSourceConfiguration = factory.createForStandaloneSimulation(dsInfo.confFile);
			}
			logger.info("Instantiating data source from ZIP file: " + recordingFile.getAbsolutePath());
			BaseDataSource dataSource = new BaseDataSource(dataSourceConfiguration);
			
			FoundationConfiguration foundationConfiguration = 
					(FoundationConfiguration) factory.createPackageForStandaloneSimulation(dataSourceConfiguration, foundationRecording);
			
			FoundationRecordingSimulatorListener foundationListener = new FoundationRecordingSimulatorListener(simulation, foundationRecording);
			// The foundation package must be registered on the data source before the performance
			// package, because runFoundation runs it by the name "foundation" before any
			// performance sample.
			PollingPackage foundationPackage = foundationConfiguration.instantiatePackage(dataSource, foundationListener, foundationListener, foundationListener, foundationListener);
			dataSource.registerPackage(foundationPackage);
			dataSourceConfiguration.registerPackageConfiguration(foundationConfiguration);

			BasePerformanceConfiguration performanceConfiguration;
			if (config.getLoadFromOci()) {
				performanceConfiguration = (BasePerformanceConfiguration) factory.createPackageForUnitTestSimulation(dataSourceConfiguration, recordingReader, null);
			} else {
				performanceConfiguration = (BasePerformanceConfiguration) factory.createPackageForStandaloneSimulation(dataSourceConfiguration, recordingReader);
			}

            // The performance configuration reads its data from the recording session itself.
            performanceConfiguration.setSimulationSession(recordingReader);
			dataSourceConfiguration.registerPackageConfiguration(performanceConfiguration);
			//Instantiate the package directly!
			PerformanceRecordingSimulatorListener performanceListener = new PerformanceRecordingSimulatorListener(simulation, recordingReader);
			PollingPackage performancePackage = performanceConfiguration.instantiatePackage(dataSource, performanceListener, performanceListener, ClockSynchronizer.LOCAL);
			dataSource.registerPackage(performancePackage);
			dataSourceConfiguration.registerPackageConfiguration(performanceConfiguration);
			String performancePackageName = performancePackage.getPackageName();
	
			logger.info("Simulating ZIP file: " + recordingFile.getAbsolutePath());
	
			dataSource.start();
			
	        SimulationResult result = simulation.getResult();
	
	        // simulate first foundation recording
            runFoundation(dataSource, foundationRecording, result);
	
			int sampleCount = recordingReader.getNumberOfSamples();
	
			// A result that already holds a sample list is appended to; otherwise a list sized to
			// the sample count is created.
			if (result.getSampleResults() == null) {
				result.setSampleResults(new ArrayList<>(sampleCount));
			}

            for (int i = 0; i < sampleCount; i++) {
                
                // The sample must be opened before getCurrentSample is read, and before the
                // listener reads the sample's description and files.
                recordingReader.openSample();
                
                String sampleName = recordingReader.getCurrentSample().getName();
                
                // before next sample simulate foundation in between for standalone solve topology 
                if (i > 0) {
                    // The first sample's foundation recording already ran before the loop. Each
                    // later sample may carry its own; when it returns null, no foundation run
                    // happens for that sample.
                    foundationRecording = retrieveFoundationRecordingFromSample(recordingReader.getCurrentSample(), dataSourceName);
                    if (foundationRecording != null) {
                        foundationRecordings.add(foundationRecording);
                        // The already registered foundation configuration is pointed at the new
                        // recording before the foundation package runs again.
                        foundationConfiguration.setSimulationSession(foundationRecording);
                        runFoundation(dataSource, foundationRecording, result);
                    }
                }
                SampleResult sampleResult = SampleResult.newBuilder().setSrcSampleName(sampleName).build();
    
                result.getSampleResults().add(sampleResult);

                dataSource.run(performancePackageName);
                
                // Expected count is the listener's expected keys plus the files getReportedFiles
                // finds for this sample; for example, 3 expected keys and 1 reported file give 4.
                sampleResult.setExpectedReportCount(performanceListener.getExpectedReportCount() + getReportedFiles(sampleName).size());
                sampleResult.setActualReportCount(performanceListener.getActualReportCount() + sampleResult.getActualReportCount());
                
                // Extraction only happens when some expected report was not seen, such as 4
                // expected against 3 actual.
                if (sampleResult.getExpectedReportCount() > sampleResult.getActualReportCount()) {
                    extractUnreportedFiles(simulation, (LegacyDSSessionFileReader) recordingReader);
                }
            }
            
            // Save possible errors in comparing performance files
            try {
                SimulationUtils.savePerformanceErrors(simulation, result.getPerformanceDataErrors());
            } catch (IOException e) {
                // A save failure is logged rather than thrown, so dataSource.stop() below still
                // runs.
                logger.error("Failed to save performance errors", e);
            }
			dataSource.stop();
		} finally {
			IOUtils.closeQuietly(recordingReader);
			IOUtils.closeQuietly(foundationRecording);
			// Every foundation recording collected, from the first sample and later ones, has its
			// source file deleted if the reader marks it temporary.
			for (DSSessionFileReader f : foundationRecordings) {
				if (f.isTemporary()) {
					f.deleteSourceFile();
				}
			}
		}
    }

    /**
     * run Foundation with given recording and update the result.
     * @param dataSource
     * @param foundationRecording
     * @param result simulation result to update
     */
    private static void runFoundation(BaseDataSource dataSource, DSSessionFileReader foundationRecording, SimulationResult result) {
        // Runs the package registered as "foundation", closes its recording and sets the result's
        // actual odata count to 0.
        dataSource.run("foundation");
        foundationRecording.close();
        result.setActualOdataCount(0);
    }

    private static String stripPerformancePrefix(String name) {
		// Prefixes are stripped repeatedly, each time cutting through the first '_'. For example,
		// "performance_storageperformance_ds1.zip" becomes "storageperformance_ds1.zip", then
		// "ds1.zip". A name like "performancex" is left untouched because every prefix ends in
		// '_'.
		while (StringUtils.startsWithAny(name, PERFORMANCE_PREFIXES)) {
			name = name.substring(name.indexOf('_') + 1);
		}
		return name;
	}

    private static DSSessionFileReader retrieveFoundationRecordingFromSample(DSSessionFileReader.Sample sample, String dataSourceName) throws IOException {
        // Delegates to the sample, which looks up a foundation recording for the given data source
        // name and may return null.
        return sample.retrieveFoundationRecordingFromSample(dataSourceName);
    }
}
