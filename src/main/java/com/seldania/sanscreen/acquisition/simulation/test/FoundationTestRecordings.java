package com.seldania.sanscreen.acquisition.simulation.test;

import com.seldania.sanscreen.acquisition.simulation.PackageType;

import junit.framework.Test;

/**
 * Boilerplate for creating foundation simulation tests.
 * This will look for simulation data in directory set with {@code simulation.input.path} property,
 * run the simulation and compare collector state with foundation state and expected results
 * <pre>
 * public static Test suite() {
 *     return FoundationTestRecordings.createTests();
 * }
 * </pre>
 * By default it is expected foundation package to be installed with standard simulation data.
 * Property {@code simulation.input.path} may point to alternative location with data.
 */
public class FoundationTestRecordings {

    /**
     * Create suite of tests for each recording found in directory set with {@code simulation.input.path}
     * property. Simulation results are checked against results saved in foundation report.
     *
     * @return suite of tests
     */
    public static Test createTests() {
        // Loading from OCI follows the simulation.load.from.oci property and defaults to true.
        // Server comparison follows TEST_WITH_SERVER, set either as an environment variable or as
        // a system property.
        return XmlTestRecordings.createTests(PackageType.FOUNDATION);
    }

    /**
     * Create suite of tests for each recording found in directory set with {@code simulation.input.path}
     * property. Simulation results are checked against results saved in foundation report.
     *
     * @param loadFromOci load from OCI option passed to the simulation configuration
     * @param testWithServer if {@code true}, odata is compared using the server
     * @return suite of tests
     */
    public static Test createTests(boolean loadFromOci, boolean testWithServer) {
        // Null paths let the system properties and then the default directory lookup choose both
        // the input and output directories.
        return XmlTestRecordings.createTests(PackageType.FOUNDATION, loadFromOci, testWithServer);
    }

    /**
     * Create suite of tests for each recording. Simulation results are checked against results saved in foundation report.
     *
     * @param inputPath path to recordings; overrides property set with {@code simulation.input.path}
     * @param outputPath directory with recorded simulation results; overrides property set with {@code simulation.output.path}.
     * if it points to an existing directory, simulation results will be saved in this directory
     * @param loadFromOci load from OCI option passed to the simulation configuration
     * @param testWithServer if {@code true}, odata is compared using the server
     * @return suite of tests
     */
    public static Test createTests(String inputPath, String outputPath, boolean loadFromOci, boolean testWithServer) {
        // A path that does not name an existing directory is ignored, and the property-based
        // lookup is used instead.
        return XmlTestRecordings.createTests(PackageType.FOUNDATION, inputPath, outputPath, loadFromOci, testWithServer);
    }

}
