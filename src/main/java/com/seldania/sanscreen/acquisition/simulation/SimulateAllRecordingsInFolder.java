/*
 * Runs recording simulations in batch. It starts the acquisition framework and walks an input
 * directory tree. For each .zip recording it builds a Simulation, picks a foundation, integration
 * or performance simulator from the recording's package name, and runs it. Each recording's
 * outcome, including skips and failures, lands in its SimulationResult, which the session saves
 * when the config asks for it. main builds a fixed configuration from two command-line paths.
 */
package com.seldania.sanscreen.acquisition.simulation;

import com.seldania.sanscreen.acquisition.common.FileUtils;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.recordings.RecordingSample;
import com.seldania.sanscreen.acquisition.simulation.integration.IntegrationRecordingSimulator;
import com.seldania.sanscreen.acquisition.simulation.odata.FastOdataComparator;
import com.seldania.sanscreen.acquisition.simulation.performance.PerformanceRecordingSimulator;
import com.seldania.sanscreen.acquisition.simulation.results.SimulationResult;
import com.seldania.sanscreen.acquisition.simulation.util.FrameworkUtils;
import com.seldania.sanscreen.acquisition.simulation.util.SimulationUtils;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class SimulateAllRecordingsInFolder {
    private static final Logger logger = Logger.getLogger(SimulateAllRecordingsInFolder.class);

    /**
     * The framework is started with the config's load-from-OCI flag and stopped in finally, even
     * if the walk fails. An IOException from the walk is printed and swallowed, while a
     * FrameworkException from starting propagates.
     */
    public static void runSimulation(final SimulationSession session) throws FrameworkException {
        try {
            FrameworkUtils.startFramework(session.getConfig().getLoadFromOci());
            runSimulation(session, session.getConfig().getInputDir());

        } catch ( IOException e ) {
            e.printStackTrace();
        } finally {
            FrameworkUtils.stopFramework();
        }
    }

    /**
     * Depth-first walk: subdirectories recurse, files whose names end in ".zip" in any letter case
     * are simulated, and anything else is ignored.
     */
    private static void runSimulation(final SimulationSession session, final File inputDir) throws IOException {
        for ( File file : FileUtils.listFiles(inputDir) ) {
            if ( file.isDirectory() ) {
                runSimulation(session, file);

            } else if ( file.isFile() && StringUtils.endsWithIgnoreCase(file.getName(), ".zip") ) {
                simulateRecording(session, file);
            }
        }
    }

    /**
     * Per-recording errors are caught and stored on the result rather than thrown, so one bad
     * recording does not stop the folder walk. The declared IOException can only escape from the
     * Simulation constructor or getResult, which run outside the try.
     */
    public static Simulation simulateRecording(final SimulationSession session, final File recordingFile) throws IOException {
        final Simulation simulation = new Simulation(session, recordingFile);
        final SimulationResult simulationResult = simulation.getResult();

        try {
            long dataSourceType = simulation.getDataSourceType();

            // The output directory for this data source type is cleaned first, including for
            // recordings that are skipped just below.
            session.cleanOutputDir(dataSourceType);

            final Properties configuration = simulation.getConfiguration();
            simulationResult.setSiteName(configuration.getProperty("system.site.name"));
            simulationResult.setSrcOciVersion(configuration.getProperty("system.code.version", "unknown"));
            simulationResult.setDstOciVersion(session.getOciVersion());

            // Unless simulateFailed is set, recordings whose sample did not succeed are only
            // marked as skipped. The return still runs the finally block, so skipped results are
            // saved too.
            if ( !session.getConfig().getSimulateFailed() && simulation.getSampleStatus() != RecordingSample.SampleStatus.SUCCESS ) {
                simulationResult.setSkippedFailed(true);
                return simulation;
            }

            /* Create simulator using recording's package name */
            final String packageName = configuration.getProperty("system.package.name");

            RecordingSimulator simulator;
            // An unknown package name throws here and is caught below, so it is reported as this
            // recording's exception.
            if ( "foundation".equals(packageName) ) {
                simulator = new FoundationRecordingSimulator(simulation);

            } else if ( "integration".equals(packageName) ) {
                simulator = new IntegrationRecordingSimulator(simulation);

            } else if ( PerformanceRecordingSimulator.PERFORMANCE_PACKAGE_NAMES.contains(packageName) ) {
                simulator = new PerformanceRecordingSimulator(simulation);

            } else {
                throw new IllegalArgumentException("Unexpected package name: " + packageName);
            }

            /* Run the simulation */
            try{
                // destroy runs even if init or run throws; that exception then reaches the outer
                // catch.
                simulator.init();
                simulator.run();

            } finally {
                simulator.destroy();
            }

        } catch ( Exception e ) {
            logger.error("Failed to run recording: " + recordingFile.getName(), e);
            simulationResult.setException(SimulationUtils.createExceptionInfo(e));

        } finally {
            // Save failures are only logged, so the simulation is still returned.
            if ( session.getConfig().getSaveSimulationResults() ) {
                try {
                    session.save(simulation);

                } catch ( IOException e ) {
                    logger.error("Failed to save simulation results", e);
                }
            }
        }

        return simulation;
    }

    public static void main(final String[] args) throws Exception {
        // Expects the input and output directories as the first two arguments; with fewer
        // arguments, array indexing throws before any work starts.
        final File inputDir = new File(args[0]);
        final File outputDir = new File(args[1]);

        final SimulationConfig config = SimulationConfig.newBuilder()
                        .setInputDir(inputDir)
                        .setOutputDir(outputDir)
                        .setSaveSimulationResults(true)
                        .setCheckIntegrity(true)
                        .setOdataComparator(new FastOdataComparator())
                        .setDataSourcePath("$DS_ID")
                        .setOdataDiffPath("odata_diffs")
                        .build();

        final SimulationSession session = new SimulationSession(config);

        runSimulation(session);
    }
}
