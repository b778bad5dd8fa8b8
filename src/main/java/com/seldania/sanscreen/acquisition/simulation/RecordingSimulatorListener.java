/*
 * Replays a recorded data-source sample and checks the outputs of the new run against the outputs
 * stored in that recording. The lifecycle and sample callbacks mostly just log.
 * recordingSessionDone stores the produced session file on the shared Simulation, and sample
 * failures are turned into exception info on the Simulation's result. compareOdata and
 * compareReportFiles each copy the expected file out of the reader's current sample into a
 * temporary file and compare it with the newly produced file. They write the outcome into the
 * supplied report object and save both files through SimulationUtils when they differ. The message
 * builders and simplifySignature turn the collected diffs into numbered, pluralised text for those
 * reports.
 */
package com.seldania.sanscreen.acquisition.simulation;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.seldania.sanscreen.acquisition.common.AlphaNumericComparator;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceLifeCycleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceStatus;
import com.seldania.sanscreen.acquisition.framework.datasource.PollingPackage;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSSessionFileReader;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.schema.Root;
import com.seldania.sanscreen.acquisition.simulation.odata.OdataComparator;
import com.seldania.sanscreen.acquisition.simulation.odata.OdataComparisonException;
import com.seldania.sanscreen.acquisition.simulation.odata.OdataDiffGenerator;
import com.seldania.sanscreen.acquisition.simulation.odata.OdataUtils;
import com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiff;
import com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiffSet;
import com.seldania.sanscreen.acquisition.simulation.results.FileDiff;
import com.seldania.sanscreen.acquisition.simulation.results.FileDiffSet;
import com.seldania.sanscreen.acquisition.simulation.results.OdataReport;
import com.seldania.sanscreen.acquisition.simulation.results.ReportFile;
import com.seldania.sanscreen.acquisition.simulation.results.ReportFileComparator;
import com.seldania.sanscreen.acquisition.simulation.util.SimulationUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableInt;
import org.apache.log4j.Logger;
import org.jdom.JDOMException;

/**
 * Subclasses supply getRecordingType. Both compare methods read their expected files through
 * getCurrentSample, so they must be called while the recording reader is positioned on the sample
 * whose outputs are being checked.
 */
public abstract class RecordingSimulatorListener
    implements DataSourceSampleListener, DataSourceLifeCycleListener {
    private static final Logger logger = Logger.getLogger(RecordingSimulatorListener.class);

    /**
     * Shared with the caller: its result object receives exception info, and its session holds the
     * configuration returned by getSimulationConfig.
     */
    protected final Simulation simulation;

    /**
     * First character of a diff signature, and of each list item inside a changed signature;
     * simplifySignature switches on exactly these three values.
     */
    public static final char ADDED_MARKER = '+';
    public static final char REMOVED_MARKER = '-';
    public static final char CHANGED_MARKER = '!';

    /**
     * Source of the recorded samples. Its current position decides which expected files the
     * compare methods read.
     */
    private final DSSessionFileReader recordingReader;

    protected RecordingSimulatorListener(final Simulation simulation, DSSessionFileReader recordingReader) {
        this.simulation = simulation;
        this.recordingReader = recordingReader;
    }

    /**
     * @return the recordingType
     */
    protected abstract PackageType getRecordingType();

    public Simulation getSimulation() {
        return simulation;
    }

    public SimulationConfig getSimulationConfig() { return simulation.getSession().getConfig(); }

    protected DSSessionFileReader getRecordingReader() {
        return recordingReader;
    }

    /**
     * Delegates on every call, so advancing the reader changes what later calls return.
     */
    protected DSSessionFileReader.Sample getCurrentSample() {
        return getRecordingReader().getCurrentSample();
    }

    @Override
    public void dataSourceStarting(final BaseDataSource dataSource) {
        logger.info("Data Source starting");
    }

    @Override
    public void dataSourceStopping(final BaseDataSource dataSource) {
        logger.info("Data Source stopping");
    }

    @Override
    public void dataSourceStatusChanged(
        final BaseDataSource dataSource,
        final DataSourceStatus oldStatus,
        final DataSourceStatus newStatus,
        String reason
    ) {
        logger.info("Data Source status changed from " + oldStatus + " to " + newStatus);
    }

    @Override
    public void startingSample(final BaseDataSource dataSource, final PollingPackage pollType) {
        logger.info("Starting sample of type " + getRecordingType());
    }

    @Override
    public void sampleSuccessful(BaseDataSource baseDataSource, PollingPackage aPackage) {
        logger.info("Sample successful");
    }

    @Override
    public void finishedSample(
        final BaseDataSource dataSource,
        final PollingPackage aPackage,
        final BaseDataSource.PollStatus pollStatus
    ) throws FrameworkException {
        logger.info("Finished sample");
    }

    @Override
    public void canceledSample(final BaseDataSource dataSource, PollingPackage aPackage) {
        logger.info("Canceled Sample");
    }

    @Override
    public void recordingSessionDone(final BaseDataSource dataSource, final PollingPackage aPackage, final File recordingSession, final boolean shouldReport) {
        logger.info("Reported Recording Session!");
        // A null session file is ignored, so a file set earlier stays on the simulation.
        if ( recordingSession != null ) {
            simulation.setSimulatedRecordingFile(recordingSession);
        }
    }

    @Override
    public void sampleFailed(
        final BaseDataSource dataSource,
        final PollingPackage aPackage,
        final DataSourceErrorException e
    ) {
        // Both failure overloads route to the single-argument version, so subclasses can change
        // failure handling in one place.
        sampleFailed(e);
    }

    @Override
    public void sampleFailed(
        final BaseDataSource dataSource,
        final PollingPackage aPackage,
        final Throwable e
    ) {
        sampleFailed(e);
    }

    /**
     * The failure is logged and stored on the simulation result rather than rethrown.
     */
    protected void sampleFailed(final Throwable e) {
        logger.error("Sample failed: " + e.getMessage(), e);
        simulation.getResult().setException(SimulationUtils.createExceptionInfo(e));
    }

    /**
     * Compares the odata produced by this run with the odata stored in the recording for the same
     * originator, then writes pass/fail, a message and any diffs into odataReport. Both working
     * copies are temp files in the logs directory and are deleted in the finally block whatever
     * the outcome, so any kept copies must be made by SimulationUtils before that point.
     */
    protected void compareOdata(final Root odataRoot, final File odataFile, final OdataComparator odataComparator, final OdataReport odataReport) {
        File logDir = ServiceManager.getInstance().getLogsManager().getLogDirectory();
        File oldOdataFile = null;
        File newOdataFile = null;

        try {
            oldOdataFile = File.createTempFile("old_odata", ".xml", logDir);
            newOdataFile = File.createTempFile("new_odata", ".xml", logDir);

            // A root without an originator key is looked up under the empty key.
            String originatorKey = odataRoot.getOriginatorKey();
            if ( originatorKey == null ) {
                originatorKey = "";
            }

            // The recording maps each originator key to the name of its odata file inside the
            // sample. As a fallback, when the key is not found but the map holds exactly one entry
            // and that entry's key is empty, that file is used. For example, originatorKey "A"
            // with entries {""=odata.xml} resolves to odata.xml.
            Properties originators = getCurrentSample().getDescription("system.originator.key");
            String odataFileName = originators.getProperty(originatorKey);
            if ( StringUtils.isEmpty(odataFileName) && originators.size() == 1 ) {
                for ( Object key : originators.keySet() ) {
                    if ( "".equals(key.toString()) ) {
                        odataFileName = originators.getProperty(key.toString());
                    }
                }
            }

            // With no file name the expected side is an empty file, so the comparison still runs,
            // against empty content.
            if ( StringUtils.isEmpty(odataFileName) ) {
                logger.error("Odata file name not found for originator: " + originatorKey);
                FileUtils.touch(oldOdataFile);
            } else {
                InputStream in = null;
                try{
                    in = getCurrentSample().getStream(odataFileName);
                    FileUtils.copyInputStreamToFile(in, oldOdataFile);
                } finally {
                    IOUtils.closeQuietly(in);
                }
            }

            // The file actually compared is newOdataFile, which mergeHeaderLines builds from the
            // old file and odataFile; odataFile itself is never passed to the comparator.
            OdataUtils.mergeHeaderLines(oldOdataFile, odataFile, newOdataFile);
            try {
                // compare signals a mismatch by throwing OdataComparisonException; returning
                // normally means the report passes.
                odataComparator.compare(oldOdataFile, newOdataFile);
                odataReport.setOdataComparisonFailed(false);
            }
            catch (final OdataComparisonException e) {
                try{
                    // The detailed diff generator has the final say. A null or empty diff set
                    // after a comparator mismatch still counts as passing. A non-empty set fails
                    // the report with a numbered message and the diff list.
                    final OdataDiffSet odataDiffSet = OdataDiffGenerator.findDifferencesInFiles(
                            oldOdataFile, newOdataFile);
                    if(odataDiffSet != null && !odataDiffSet.isEmpty()) {
                        odataReport.setOdataComparisonFailed(true);
                        odataReport.setOdataComparisonMessage(createOdataComparisonMessage(odataDiffSet));

                        odataReport.setOdataDiffs(odataDiffSet.asList());
                    } else {
                        odataReport.setOdataComparisonFailed(false);
                    }
                } catch (JDOMException | IOException diffException) {
                    logger.error("Failed to analyze odata differences", diffException);
                    odataReport.setOdataComparisonFailed(true);
                    odataReport.setOdataComparisonMessage(e.getMessage());
                }

                // Runs for every comparator mismatch, including when the diff set is empty or the
                // analysis failed. Both files are therefore kept before the finally block deletes
                // the temp copies.
                SimulationUtils.saveOdataFiles(
                        simulation,
                        oldOdataFile,
                        newOdataFile,
                        odataReport.getFileName().toString()
                );
            }
        } catch ( IOException e ) {
            odataReport.setOdataComparisonFailed(true);
            odataReport.setOdataComparisonMessage("Error comparing odata files: " + e.getMessage());
        } finally {
            com.seldania.sanscreen.acquisition.common.FileUtils.deleteFileQuietly(newOdataFile);
            com.seldania.sanscreen.acquisition.common.FileUtils.deleteFileQuietly(oldOdataFile);
        }
    }

    /**
     * Checks a newly generated report file against the file of the same name in the current
     * recording sample and records the result on report. Identical bytes return early without
     * touching report or saving anything. The temporary old copy lives in the logs temp directory
     * and is deleted at the end on every path.
     */
    public void compareReportFiles(final File newReportFile, final ReportFileComparator comparator, final ReportFile report) {
        File tempDir = ServiceManager.getInstance().getLogsManager().getLogTempDirectory();
        File oldReportFile = null;

        try {
            // A null suffix makes File.createTempFile use its default ".tmp" suffix.
            oldReportFile = File.createTempFile("old_report", null, tempDir);

            String reportFileName = report.getFileName().toString();
            // A null stream means the recording has no file with this name; an empty old file is
            // used, so the comparison runs against empty content.
            try ( InputStream in = getCurrentSample().getStream(reportFileName)) {
                if ( in == null ) {
                    logger.error("Report file name not found in recording: " + reportFileName);
                    FileUtils.touch(oldReportFile);
                } else {
                    FileUtils.copyInputStreamToFile(in, oldReportFile);
                }
            }

            if ( FileUtils.contentEquals(oldReportFile, newReportFile) ) {
                return;
            }

            final FileDiffSet diffs = new FileDiffSet();
            // Starts true so that the finally block also saves both files when compare throws. It
            // is cleared only when the comparator reports no diffs, for example byte-level
            // differences the comparator does not count.
            boolean saveReportFiles = true;
            try {
                comparator.compare(oldReportFile, newReportFile, diffs);
                if ( diffs.isEmpty() ) {
                    saveReportFiles = false;
                } else {
                    report.setComparisonFailed(Boolean.TRUE);

                    // The diffs are sorted by signature with the case-insensitive alphanumeric
                    // ordering before being stored immutably, so the stored list and the numbered
                    // message share that order.
                    final List<FileDiff> sortedDiffs = new ArrayList<>(diffs.size());
                    Iterables.addAll(sortedDiffs, diffs);
                    sortedDiffs.sort((d1, d2) -> AlphaNumericComparator.CASE_INSENSITIVE.compareChars(d1.getSignature(), d2.getSignature()));
                    report.setFileDiffs(ImmutableList.copyOf(sortedDiffs));
                    // The message is the detailed per-group listing followed directly by the
                    // summary. Both builders read the diff list just stored on report, so
                    // setFileDiffs must come first.
                    StringBuilder stringBuilder = new StringBuilder(createComparisonMessage(report));
                    stringBuilder.append(createComparisonMessageSummary(report));
                    report.setComparisonMessage(stringBuilder.toString());
                }
            } finally {
                if ( saveReportFiles ) {
                    SimulationUtils.saveReportFiles(simulation, oldReportFile, newReportFile, reportFileName);
                }
            }
        } catch (IOException e) {
            logger.error("Error comparing report files", e);
            report.setComparisonFailed(true);
            report.setComparisonMessage("Error comparing report files: " + e.getMessage());
        } finally {
            com.seldania.sanscreen.acquisition.common.FileUtils.deleteFileQuietly(oldReportFile);
        }
    }

    /**
     * Creates a formatted message listing all comparison mismatches for an odata comparison
     *
     * @param odataDiffSet
     *             the unique odata differences to report
     *
     * @return a formatted message (multiline string) describing each comparison mismatch
     */
    private static String createOdataComparisonMessage(final OdataDiffSet odataDiffSet) {
        // Entries are ordered by OdataDiffInfo: description first, then descending count. Each
        // index is right-aligned in three characters. For example, two diff types give "Found 2
        // diff types:" followed by lines such as "  1- desc (3 occurrences)"; a count of 1 keeps
        // the singular.
        StringBuilder message = new StringBuilder(512);

        message.append("Found ");
        message.append(odataDiffSet.size());
        message.append(" diff type");
        if ( odataDiffSet.size() > 1 ) {
            message.append("s");
        }
        message.append(":");

        /* Collect odata diff info */
        final List<OdataDiffInfo> odataDiffInfoList = new ArrayList<>(odataDiffSet.size());
        for ( OdataDiff diff : odataDiffSet ) {
            odataDiffInfoList.add(new OdataDiffInfo(SimulationUtils.getOdataDiffDescription(diff), diff.getOccurrenceCount()));
        }

        /* Sort odata diffs */
        Collections.sort(odataDiffInfoList);

        /* Display odata diff info */
        int index = 1;
        for ( OdataDiffInfo diffInfo : odataDiffInfoList ) {
            message.append("\n");
            message.append(String.format("% 3d", index++));
            message.append("- ");
            message.append(diffInfo.description);
            message.append(" (");
            message.append(diffInfo.occurrenceCount);

            message.append(" occurrence");
            if ( diffInfo.occurrenceCount > 1 ) {
                message.append("s");
            }

            message.append(")");
        }

        return message.toString();
    }

    protected String createComparisonMessage(final ReportFile report) {
        // Builds the detailed listing from the diffs already stored on report, which must not be
        // null. Counts are formatted with the default locale's integer format, including grouping.
        // For example, groups with 5 and 2 occurrences give "Found 7 diffs in 2 groups:", then "
        // 1. <signature> (5 occurrences)" and "  2. <signature> (2 occurrences)". A total of 1
        // keeps the singular "diff".
        final List<FileDiff> diffs = Objects.requireNonNull(report.getFileDiffs());

        /* Get total number of diff occurrences */
        int totalOccurrences = 0;
        for ( FileDiff diff : diffs ) {
            totalOccurrences += diff.getOccurrenceCount();
        }

        StringBuilder message = new StringBuilder(512);
        final NumberFormat numberFormat = NumberFormat.getIntegerInstance();

        message.append("Found ");
        message.append(numberFormat.format(totalOccurrences));
        message.append(" diff");
        if ( totalOccurrences > 1 ) {
            message.append("s");
        }
        message.append(" in ");
        message.append(numberFormat.format(diffs.size()));
        message.append(" group");
        if ( diffs.size() > 1 ) {
            message.append("s");
        }
        message.append(":");

        int index = 1;
        for ( FileDiff diff : diffs ) {
            message.append("\n");
            message.append(String.format("% 3d", index++));
            message.append(". ");
            message.append(diff.getSignature());

            message.append(" (");
            message.append(numberFormat.format(diff.getOccurrenceCount()));
            message.append(" occurrence");
            if ( diff.getOccurrenceCount() > 1 ) {
                message.append("s");
            }
            message.append(")");
        }

        return message.toString();
    }

    protected String createComparisonMessageSummary(final ReportFile report) {
        // Groups the stored diffs by simplifySignature and sums their occurrence counts, so many
        // distinct signatures collapse into a few lines. The TreeMap orders the summary lines with
        // AlphaNumericComparator.CASE_INSENSITIVE, and keys it judges equal share one counter. For
        // example, "+x" with 3 occurrences and "+y" with 2 both simplify to "Entry added", giving
        // "  1. Entry added (5 occurrences)".
        final List<FileDiff> diffs = Objects.requireNonNull(report.getFileDiffs());

        /* Generate diff summary */
        final TreeMap<String, MutableInt> simplifiedDiffs = new TreeMap<>(AlphaNumericComparator.CASE_INSENSITIVE);
        for ( FileDiff diff : diffs ) {
            String simplifiedSignature = simplifySignature(diff.getSignature());

            // computeIfAbsent creates one counter per simplified signature, and every diff with
            // that signature adds its occurrence count to it.
            MutableInt count = simplifiedDiffs.computeIfAbsent(simplifiedSignature, k -> new MutableInt(0));
            count.add(diff.getOccurrenceCount());
        }

        /* Create diff summary message */
        final StringBuilder summary = new StringBuilder(512);
        final NumberFormat numberFormat = NumberFormat.getIntegerInstance();

        summary.append("Summary:");

        int index = 1;
        for ( Map.Entry<String, MutableInt> entry : simplifiedDiffs.entrySet() ) {
            String simplifiedSignature = entry.getKey();
            int occurrenceCount = entry.getValue().intValue();

            summary.append("\n");
            summary.append(String.format("% 3d", index++));
            summary.append(". ");
            summary.append(simplifiedSignature);

            summary.append(" (");
            summary.append(numberFormat.format(occurrenceCount));
            summary.append(" occurrence");
            if ( occurrenceCount > 1 ) {
                summary.append("s");
            }
            summary.append(")");
        }

        return summary.toString();
    }

    //-----------------------------------------------------------------------------------------------------------------
    // static funcs

    /**
     * <p>Splits a diff signature into its individual signature pieces.</p>
     */
    private static final Splitter SIGNATURE_SPLITTER = Splitter.on(':');

    /**
     * Items are trimmed and empty ones dropped, so every item has at least one character and the
     * charAt(0) below cannot go out of range.
     */
    private static final Splitter LIST_SPLITTER = Splitter.on(',').omitEmptyStrings().trimResults();

    /**
     * <p>Creates a 'simplified' signature: added and removed entries get a basic, neutral message,<br>
     * changed entries keep only the list items that are marked as added, removed or changed.</p>
     *
     * @param signature
     *          the diff signature to simplify
     *
     * @return the simplified signature
     *
     * @throws IllegalArgumentException if the signature starts with an unknown diff marker
     */
    public static String simplifySignature(final CharSequence signature) {
        // The signature must be non-empty, and its first character selects the case. For a changed
        // signature, the text after the marker is split on ':', and each part must contain '['
        // with a later ']'. Only list items starting with a marker are kept, and parts with none
        // are dropped. For example, "!host[+a, b, -c]:port[x]" gives "host[+a, -c]" for the first
        // part and drops "port[x]", returning "Entry changed: host[+a, -c]".
        char diffType = signature.charAt(0);
        switch ( diffType ) {
        case ADDED_MARKER:
            return "Entry added";
        case REMOVED_MARKER:
            return "Entry removed";
        case CHANGED_MARKER:
            StringBuilder simplifiedSignature = new StringBuilder(64);

            simplifiedSignature.append("Entry changed: ");

            String separator = "";
            for ( String part : SIGNATURE_SPLITTER.split(signature.subSequence(1, signature.length())) ) {
                boolean hasDiff = false;

                StringBuilder buf = new StringBuilder();
                int openIndex = part.indexOf('[');
                int closeIndex = part.lastIndexOf(']');
                final String list = part.substring(openIndex + 1, closeIndex);

                buf.append(part, 0, openIndex);
                buf.append('[');
                String listSeparator = "";
                for ( String item : LIST_SPLITTER.split(list) ) {
                    // diffType is reused per item. Items not starting with one of the three
                    // markers match no case of the switch and are left out.
                    diffType = item.charAt(0);
                    switch ( diffType ) {
                    case ADDED_MARKER:
                    case REMOVED_MARKER:
                    case CHANGED_MARKER:
                        buf.append(listSeparator);
                        buf.append(item);
                        listSeparator = ", ";
                        hasDiff = true;
                    }
                }
                buf.append(']');
                // The ':' separator is added only between kept parts, so dropped parts leave no
                // empty slots; if every part is dropped, the result is just "Entry changed: ".
                if ( hasDiff ) {
                    simplifiedSignature.append(separator);
                    simplifiedSignature.append(buf);
                    separator = ":";
                }
            }
            return simplifiedSignature.toString();
        }

        // Reached only when the first character is none of the three markers.
        throw new IllegalArgumentException("Unexpected diff type: " + diffType);
    }

    //-----------------------------------------------------------------------------------------------------------------
    // inner classes

    /**
     * <p>Odata diff info used in odata diff sorting</p>
     */
    private static class OdataDiffInfo implements Comparable<OdataDiffInfo> {
        public final String description;
        public final int    occurrenceCount;

        public OdataDiffInfo(final String description, final int occurrenceCount) {
            this.description = description;
            this.occurrenceCount = occurrenceCount;
        }

        @Override
        public int compareTo(OdataDiffInfo that) {
            /* Sort by description first */
            int cmp = this.description.compareTo(that.description);
            if ( cmp != 0 ) {
                return cmp;
            }

            /* Sort by occurrence count second (higher counts first)  */
            return -Integer.compare(this.occurrenceCount, that.occurrenceCount);
        }
    }
}
