/*
 * Immutable set of simulation options, created only through the nested Builder, which holds the
 * defaults and validates them in build. By default, the data source path is the "$DS_NAME"
 * placeholder, and loading from OCI, integrity checking, report file comparison and performance
 * checks are on. Simulating failed samples and saving results are off by default, and the
 * directories, comparator and diff path start as null. build requires an existing input directory,
 * and an output directory whenever results are to be saved.
 */
package com.seldania.sanscreen.acquisition.simulation;

import com.seldania.sanscreen.acquisition.simulation.odata.OdataComparator;

import java.io.File;
import java.util.Objects;

public class SimulationConfig {

    public static final String SIMULATION_INPUT_DIR_KEY = "simulation.input.path";

    public static final String SIMULATION_OUTPUT_DIR_KEY = "simulation.output.path";

    public static final String SIMULATION_PERF_ERRORS_DIR_KEY = "simulation.perf.errors.path";

    private final File inputDir;

    private final File outputDir;

    private final File perfErrorsDir;

    private final String dataSourcePath;

    private final boolean simulateFailed;

    private final boolean loadFromOci;

    private final boolean checkIntegrity;

    private final OdataComparator odataComparator;

    private final boolean compareReportFiles;

    private final String odataDiffPath;

    private final boolean saveSimulationResults;

    private final boolean checkPerformanceData;

    /**
     * Private so that only Builder.build creates instances; apart from inputDir, any reference
     * field here may be null.
     */
    private SimulationConfig(File inputDir, File outputDir, File perfErrorsDir, String dataSourcePath,
            boolean simulateFailed, boolean loadFromOci, boolean checkIntegrity, OdataComparator odataComparator,
            boolean compareReportFiles, String odataDiffPath, boolean saveSimulationResults,
            boolean checkPerformanceData) {
        super();
        // Repeats the builder's null check.
        this.inputDir = Objects.requireNonNull(inputDir, "inputDir");
        // Null only when saveSimulationResults is false; SimulationSession then returns null for
        // every output, diff and results location.
        this.outputDir = outputDir;
        this.perfErrorsDir = perfErrorsDir;
        this.dataSourcePath = dataSourcePath;
        this.simulateFailed = simulateFailed;
        this.loadFromOci = loadFromOci;
        this.checkIntegrity = checkIntegrity;
        this.odataComparator = odataComparator;
        this.compareReportFiles = compareReportFiles;
        this.odataDiffPath = odataDiffPath;
        this.saveSimulationResults = saveSimulationResults;
        this.checkPerformanceData = checkPerformanceData;
    }

    public File getInputDir() {
        return inputDir;
    }

    public File getOutputDir() {
        return outputDir;
    }

    public File getPerfErrorsDir() {
        return perfErrorsDir;
    }

    public String getDataSourcePath() {
        return dataSourcePath;
    }

    /**
     * The deprecated SimulationSession constructor sets this to the inverse of its skipFailed
     * argument.
     */
    public boolean getSimulateFailed() {
        return simulateFailed;
    }

    public boolean getLoadFromOci() {
        return loadFromOci;
    }

    public boolean getCheckIntegrity() {
        return checkIntegrity;
    }

    public OdataComparator getOdataComparator() {
        return odataComparator;
    }

    public boolean getCompareReportFiles() {
        return compareReportFiles;
    }

    /**
     * A null or empty value makes SimulationSession put odata diffs directly in the data source
     * output directory.
     */
    public String getOdataDiffPath() {
        return odataDiffPath;
    }

    public boolean getSaveSimulationResults() {
        return saveSimulationResults;
    }

    public boolean getCheckPerformanceData() {
        return checkPerformanceData;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private File inputDir = null;

        private File outputDir = null;

        private File perfErrorsDir = null;

        /**
         * SimulationSession replaces this placeholder segment with the name of each data source
         * type, so by default each type gets its own subdirectory of outputDir.
         */
        private String dataSourcePath = SimulationSession.DS_NAME;

        private boolean simulateFailed = false;

        /**
         * When true, SimulationSession asks the server for the OCI version; when false, it looks
         * the version up from source.
         */
        private boolean loadFromOci = true;

        private boolean checkIntegrity = true;

        private OdataComparator odataComparator = null;

        private boolean compareReportFiles = true;

        /**
         * Resolved relative to the per-type output directory, not to outputDir itself.
         */
        private String odataDiffPath = null;

        /**
         * Turning this on without an output directory makes build fail.
         */
        private boolean saveSimulationResults = false;

        private boolean checkPerformanceData = true;

        public Builder setInputDir(File inputDir) {
            this.inputDir = inputDir;
            return this;
        }

        public Builder setOutputDir(File outputDir) {
            this.outputDir = outputDir;
            return this;
        }
        
        public Builder setPerfErrorsDir(File perfErrorsDir) {
            this.perfErrorsDir = perfErrorsDir;
            return this;
        }

        public Builder setDataSourcePath(String dataSourcePath) {
            this.dataSourcePath = dataSourcePath;
            return this;
        }

        public Builder setSimulateFailed(boolean simulateFailed) {
            this.simulateFailed = simulateFailed;
            return this;
        }

        public Builder setLoadFromOci(boolean loadFromOci) {
            this.loadFromOci = loadFromOci;
            return this;
        }

        public Builder setCheckIntegrity(boolean checkIntegrity) {
            this.checkIntegrity = checkIntegrity;
            return this;
        }

        public Builder setOdataComparator(OdataComparator odataComparator) {
            this.odataComparator = odataComparator;
            return this;
        }

        public Builder setCompareReportFiles(boolean compareReportFiles) {
            this.compareReportFiles = compareReportFiles;
            return this;
        }

        public Builder setOdataDiffPath(String odataDiffPath) {
            this.odataDiffPath = odataDiffPath;
            return this;
        }

        public Builder setSaveSimulationResults(boolean saveSimulationResults) {
            this.saveSimulationResults = saveSimulationResults;
            return this;
        }

        public Builder setCheckPerformanceData(boolean checkPerformanceData) {
            this.checkPerformanceData = checkPerformanceData;
            return this;
        }

        /**
         * Checks the input directory against the file system at build time, so a directory created
         * later is not accepted. The other fields are not checked, e.g. perfErrorsDir and
         * odataComparator may stay null.
         */
        public SimulationConfig build() {
            if (inputDir == null || !inputDir.isDirectory()) {
                throw new IllegalArgumentException("Invalid input directory: " + inputDir);
            }
            if (outputDir == null && saveSimulationResults) {
                throw new IllegalArgumentException("saveSimulationResults is true but outputDir is null");
            }

            // Every builder field is passed on in constructor order; the directory and boolean
            // arguments could be swapped without a compile error, so keep this order in step with
            // the constructor.
            return new SimulationConfig(inputDir, outputDir, perfErrorsDir, dataSourcePath, simulateFailed, loadFromOci, checkIntegrity,
                    odataComparator, compareReportFiles, odataDiffPath, saveSimulationResults, checkPerformanceData);
        }
    }
}
