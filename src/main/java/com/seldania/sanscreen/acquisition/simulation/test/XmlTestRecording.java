/*
 * Runs one recording file through a simulation session passed in from outside and turns every
 * discrepancy in its result into a single JUnit failure. The test first gathers messages from the
 * recording-level result, which are either OData and performance checks or the crash. It then
 * gathers messages from each sample. It fails once at the end with all messages joined, so one run
 * reports every problem instead of stopping at the first.
 */
package com.seldania.sanscreen.acquisition.simulation.test;

import com.seldania.sanscreen.acquisition.common.CollectionUtils;
import com.seldania.sanscreen.acquisition.simulation.SimulateAllRecordingsInFolder;
import com.seldania.sanscreen.acquisition.simulation.Simulation;
import com.seldania.sanscreen.acquisition.simulation.SimulationSession;
import com.seldania.sanscreen.acquisition.simulation.results.OdataReport;
import com.seldania.sanscreen.acquisition.simulation.results.ReportFile;
import com.seldania.sanscreen.acquisition.simulation.results.SampleResult;
import com.seldania.sanscreen.acquisition.simulation.results.SimulationResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import junit.framework.TestCase;

import org.apache.commons.lang3.StringUtils;

/**
 * Implementation of JUNIT {@code TestCase} which is used to simulate single recording
 * and compare its results with expected results.
 */
public class XmlTestRecording extends TestCase {

    /**
     * XmlTestRecordings.createTests hands the same session to every test it builds, so all
     * recordings in a suite run in one session.
     */
    private final SimulationSession session;
    private final File recordingFile;

    public XmlTestRecording(SimulationSession session, File recordingFile) {
        // JUnit 3 runs the method named by this string through reflection, so renaming
        // testSimulateRecording without updating it breaks the test.
        super("testSimulateRecording");
        this.session = session;
        this.recordingFile = recordingFile;
    }

    @Override
    public String getName() {
        // Each case is labelled by its recording, for example a suite over a.zip and b.zip shows
        // two tests named a.zip and b.zip.
        return recordingFile.getName();
    }

    public void testSimulateRecording() throws IOException {
        Simulation simulation = SimulateAllRecordingsInFolder.simulateRecording(session, recordingFile);
        SimulationResult simulationResult = simulation.getResult();
        List<String> errorMessages = new ArrayList<>(4);

        // A crash at recording level skips the OData and performance checks, but the per-sample
        // checks below still run.
        if (simulationResult.getException() == null) {
            // when collector does not crash, check OData reports
            if (!Objects.equals(simulationResult.getExpectedOdataCount(), simulationResult.getActualOdataCount())) {
                // Objects.equals treats two null counts as a match and one null against a number
                // as a mismatch.
                errorMessages.add("Unexpected number of odata reports: expected=" + simulationResult.getExpectedOdataCount()
                                + ", actual=" + simulationResult.getActualOdataCount());
            }
            for (OdataReport odataReport : CollectionUtils.iterable(simulationResult.getOdataReports())) {
                // Both flags are checked separately, so one report can add two messages.
                if (odataReport.getIntegrityCheckFailed()) {
                    errorMessages.add("Integrity check failed: " + odataReport.getIntegrityCheckMessage());
                }
                if (odataReport.getOdataComparisonFailed()) {
                    errorMessages.add("Odata comparison failed: " + odataReport.getOdataComparisonMessage());
                }
            }
            if (simulationResult.getPerformanceDataComparisonFailed()) {
                // All performance errors become one message whose first line gives the count and
                // whose remaining lines list the errors.
                final List<CharSequence> performanceDataErrors = simulationResult.getPerformanceDataErrors();
                errorMessages.add("Found " + performanceDataErrors.size()
                                + " error(s) in performance data reported from foundation:\n"
                                + StringUtils.join(performanceDataErrors, '\n'));
            }
        } else {
            // when collector does crash, report the exception
            errorMessages.add("Exception during simulation: " + simulationResult.getException().getMessage());
        }

        // Samples are checked whether or not the recording-level simulation threw, so partial
        // results still surface.
        for (SampleResult sampleResult : CollectionUtils.iterable(simulationResult.getSampleResults())) {
            if (sampleResult.getException() == null) {
                // when sample processing does not crash, the reports should be identical
                if (!Objects.equals(sampleResult.getExpectedReportCount(), sampleResult.getActualReportCount())) {
                    // Report files of a sample are still compared below even when the counts
                    // differ.
                    errorMessages.add("Unexpected number of reports in sample " + sampleResult.getSrcSampleName()
                                    + ": expected=" + sampleResult.getExpectedReportCount()
                                    + ", actual=" + sampleResult.getActualReportCount());
                }
                for (ReportFile report : CollectionUtils.iterable(sampleResult.getReportFiles())) {
                    if (report.getComparisonFailed()) {
                        errorMessages.add("Comparison failed for report file " + sampleResult.getSrcSampleName()
                                        + "/" + report.getFileName() + ": " + report.getComparisonMessage());
                    }
                }
            } else {
                // when sample processing does crash, report the exception
                errorMessages.add("Exception simulating sample " + sampleResult.getSrcSampleName()
                                + ": " + sampleResult.getException().getMessage());
            }
        }

        // With no collected messages the test passes; otherwise the failure text is a header line
        // followed by one line per message.
        if (!errorMessages.isEmpty()) {
            fail("Simulation failed:\n" + StringUtils.join(errorMessages, '\n'));
        }
    }

}
