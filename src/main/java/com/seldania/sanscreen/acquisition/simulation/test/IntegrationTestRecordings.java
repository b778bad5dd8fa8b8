package com.seldania.sanscreen.acquisition.simulation.test;

import com.seldania.sanscreen.acquisition.simulation.PackageType;
import com.seldania.sanscreen.acquisition.simulation.SimulationConfig;

import java.io.File;

import junit.framework.Test;

/**
 * Boilerplate for creating simulation tests.
 * This will look for simulation data in directory set with {@code simulation.input.path} property,
 * run the simulation and compare received results with expected.
 * <pre>
 * public static Test suite() {
 *     return IntegrationTestRecordings.createTests();
 * }
 * </pre>
 * By default it is expected integration package to be installed with standard simulation data.
 * Property {@code simulation.input.path} may point to alternative location with data.
 */
public class IntegrationTestRecordings {

    /**
     * Create suite of tests for each recording found in directory set with {@code simulation.input.path}
     * property. Simulation results are checked against expected results saved
     * next to each recording.
     *
     * @return suite of tests
     */
    public static Test createTests() {
        // Loading from OCI is off here. FoundationTestRecordings.createTests() reads it from a
        // property and defaults to true.
        return createTests(false);
    }

    /**
     * Create suite of tests for each recording found in directory set with {@code simulation.input.path}
     * property. Simulation results are checked against expected results
     * saved next to each recording.
     *
     * @param loadFromOci load from OCI option passed to the simulation configuration
     * @return suite of tests
     */
    public static Test createTests(boolean loadFromOci) {
        // Null paths leave both directories to the system properties and the default lookup.
        return createTests(null, null, loadFromOci);
    }

    /**
     * Create suite of tests for each recording. Simulation results checked against results saved
     * next to each recording.
     *
     * @param inputPath path to recordings; overrides property set with {@code simulation.input.path}
     * @param outputPath directory with recorded simulation results; overrides property set with {@code simulation.output.path}.
     * if it points to an existing directory, simulation results will be saved in this directory
     * @param loadFromOci load from OCI option passed to the simulation configuration
     * @return suite of tests
     */
    public static Test createTests(String inputPath, String outputPath, boolean loadFromOci) {
        File inputDir = XmlTestRecordings.getInputDir(inputPath, PackageType.INTEGRATION);
        File outputDir = XmlTestRecordings.getOutputDir(outputPath);

        // No odata comparator is set, and results are checked by comparing report files instead.
        // Results are saved only when an existing output directory was found.
        final SimulationConfig config = SimulationConfig.newBuilder()
            .setInputDir(inputDir)
            .setOutputDir(outputDir)
            .setSaveSimulationResults(outputDir != null)
            .setDataSourcePath("$DS_NAME")
            .setSimulateFailed(true)
            .setLoadFromOci(loadFromOci)
            .setCompareReportFiles(true)
            .build();

        // The framework is started once and shared by every recording in the suite.
        return XmlTestRecordings.createTests(config);
    }

}
