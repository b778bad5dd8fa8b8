/*
 * Base class for replaying a recording; it manages the acquisition framework's lifetime and copies
 * recorded files that a simulation run did not report into the output directory. init starts the
 * framework only when it is not yet running, and destroy stops it only when this instance started
 * it, so init should precede run and destroy should follow it. Subclasses supply run and the
 * property prefix that selects a sample's data files from its description. extractUnreportedFiles
 * and extractUnreportedOdataFiles compare those names with the files in the results and pass each
 * missing one to SimulationUtils.
 */
package com.seldania.sanscreen.acquisition.simulation;

import com.seldania.sanscreen.acquisition.common.CollectionUtils;
import com.seldania.sanscreen.acquisition.common.FileUtils;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.legacy.LegacyDSSessionFileReader;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.simulation.results.OdataReport;
import com.seldania.sanscreen.acquisition.simulation.results.ReportFile;
import com.seldania.sanscreen.acquisition.simulation.results.SampleResult;
import com.seldania.sanscreen.acquisition.simulation.util.FrameworkUtils;
import com.seldania.sanscreen.acquisition.simulation.util.SimulationUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public abstract class RecordingSimulator {
    private static final Logger logger = Logger.getLogger(RecordingSimulator.class);

    protected final Simulation simulation;
    protected final SimulationConfig config;

    /**
     * Records whether init started the framework, so destroy leaves a framework started elsewhere
     * running.
     */
    private boolean didStartFramework;

    public RecordingSimulator(Simulation simulation) {
        this.simulation = simulation;
        this.config = simulation.getSession().getConfig();
    }

    public void init() throws FrameworkException {
        if (ServiceManager.getInstance().isInitialized()) {
            didStartFramework = false;
        } else {
            FrameworkUtils.startFramework(config.getLoadFromOci());
            didStartFramework = true;
        }
    }

    public void destroy() {
        if (didStartFramework) {
            FrameworkUtils.stopFramework();
        }
    }

    protected abstract String getReportedFilePrefix();

    protected Properties getReportedFiles(String sampleName) {
        // Keeps only the sample description entries under the subclass's prefix; their values are
        // the recorded data file names checked in extractUnreportedFiles.
        return Simulation.subProperties(simulation.getSampleDescription(sampleName), getReportedFilePrefix());
    }

    public abstract void run() throws IOException, FrameworkException;

    /**
     * Static, so it works on the given simulation rather than this instance; it does nothing when
     * the output directory is missing or is not a directory.
     */
    protected static void extractUnreportedOdataFiles(Simulation simulation,
            LegacyDSSessionFileReader recordingReader) {
        SimulationSession session = simulation.getSession();
        File outputDir = session.getConfig().getOutputDir();
        if (!FileUtils.isDirectory(outputDir)) {
            return;
        }

        // Get the list of all reported odata files
        Set<String> reportedOdataFileNames = new HashSet<String>();
        for (OdataReport report : CollectionUtils.iterable(
                simulation.getResult().getOdataReports())) {
            reportedOdataFileNames.add(report.getFileName().toString());
        }

        // Get the list of unreported odata files from the recording
        Set<String> unreportedOdataFileNames = new HashSet<String>();
        Properties originators = simulation.getOriginators();
        // Each originator value names a recorded odata file, and any not among the reported names
        // is saved. The set removes duplicates, so a file listed under several originators is
        // saved once.
        for (Object odataFileName : originators.values()) {
            if (!reportedOdataFileNames.contains(odataFileName.toString())) {
                unreportedOdataFileNames.add(odataFileName.toString());
            }
        }

        // Save the unreported odata files from the recording
        for (String odataFileName : unreportedOdataFileNames) {
            saveOdataFiles(simulation, recordingReader, odataFileName);
        }
    }

    protected void extractUnreportedFiles(Simulation simulation,
            LegacyDSSessionFileReader recordingReader) {
        // Without an output directory there is nowhere to save, so nothing is read from the
        // recording.
        if (!hasOutputDir(simulation)) {
            return;
        }

        SampleResult sampleResult = simulation.getCurrentSampleResult();

        // Get the list of all reported data files
        Set<String> reportedDataFileNames = new HashSet<String>();
        for (ReportFile report : CollectionUtils.iterable(
                sampleResult.getReportFiles())) {
            reportedDataFileNames.add(report.getFileName().toString());
        }

        // Get the list of unreported data files from the recording
        Set<String> unreportedFileNames = new HashSet<String>();
        // The source sample name selects which description, and so which recorded file names, are
        // checked.
        String sampleName = sampleResult.getSrcSampleName().toString();
        Properties reportedFiles = getReportedFiles(sampleName);
        for (Object dataFileName : reportedFiles.values()) {
            if (!reportedDataFileNames.contains(dataFileName.toString())) {
                unreportedFileNames.add(dataFileName.toString());
            }
        }

        // Save the unreported data files from the recording
        for (String reportFileName : unreportedFileNames) {
            saveReportFiles(simulation, recordingReader, reportFileName);
        }
    }

    private static boolean hasOutputDir(Simulation simulation) {
        return FileUtils.isDirectory(simulation.getSession().getConfig().getOutputDir());
    }

    /**
     * Copies the recorded odata file into a temporary "old" file, creates an empty "new"
     * counterpart, and passes both to SimulationUtils.saveOdataFiles. I/O failures are logged and
     * not rethrown, so one bad file does not stop the others, and both temporary files are deleted
     * afterwards.
     */
    private static void saveOdataFiles(Simulation simulation,
            LegacyDSSessionFileReader recordingReader,
            String odataFileName) {
        File oldOdataFile = null;
        File newOdataFile = null;
        try {
            oldOdataFile = File.createTempFile("old_odata", ".xml");
            newOdataFile = File.createTempFile("new_odata", ".xml");
            InputStream in = null;
            try {
                in = recordingReader.getCurrentSample().getStream(odataFileName);
                org.apache.commons.io.FileUtils.copyInputStreamToFile(in, oldOdataFile);
            } finally {
                IOUtils.closeQuietly(in);
            }
            // The new file is left empty to pair with the recorded one, since the run reported
            // nothing under this name.
            org.apache.commons.io.FileUtils.touch(newOdataFile);
            SimulationUtils.saveOdataFiles(simulation, oldOdataFile, newOdataFile, odataFileName);
        } catch (IOException e) {
            logger.error("Error saving odata files", e);
        } finally {
            FileUtils.deleteFileQuietly(newOdataFile);
            FileUtils.deleteFileQuietly(oldOdataFile);
        }
    }

    /**
     * Same flow as saveOdataFiles but for ordinary data files: the stream is closed by
     * try-with-resources, and errors are logged.
     */
    private static void saveReportFiles(Simulation simulation,
            LegacyDSSessionFileReader recordingReader,
            String reportFileName) {
        File oldDataFile = null;
        File newDataFile = null;
        try {
            oldDataFile = File.createTempFile("old_data", ".xml");
            newDataFile = File.createTempFile("new_data", ".xml");
            try (InputStream in = recordingReader.getCurrentSample().getStream(reportFileName)) {
                org.apache.commons.io.FileUtils.copyInputStreamToFile(in, oldDataFile);
            }
            org.apache.commons.io.FileUtils.touch(newDataFile);
            SimulationUtils.saveReportFiles(simulation, oldDataFile, newDataFile, reportFileName);
        } catch (IOException e) {
            logger.error("Error saving data files", e);
        } finally {
            FileUtils.deleteFileQuietly(newDataFile);
            FileUtils.deleteFileQuietly(oldDataFile);
        }
    }
}
