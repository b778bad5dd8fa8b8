/*
 * Wraps one recording file for simulation. The constructor reads the recording's configuration and
 * per-sample description properties through RecordingUtils, parses the data source type, and seeds
 * a SimulationResult whose expected odata count is the number of originator keys in the first
 * sample's description. The current sample is the last SampleResult appended to that result, and
 * description lookup, sample status and report file creation all follow it. Output locations come
 * from the owning SimulationSession, keyed by the data source type.
 */
package com.seldania.sanscreen.acquisition.simulation;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.seldania.sanscreen.acquisition.common.AlphaNumericComparator;
import com.seldania.sanscreen.acquisition.framework.recordings.RecordingSample;
import com.seldania.sanscreen.acquisition.simulation.results.OdataReport;
import com.seldania.sanscreen.acquisition.simulation.results.ReportFile;
import com.seldania.sanscreen.acquisition.simulation.results.SampleResult;
import com.seldania.sanscreen.acquisition.simulation.results.SimulationResult;
import com.seldania.sanscreen.acquisition.simulation.util.RecordingUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.TreeMap;

public class Simulation {

    /**
     * Splits on '/', drops empty pieces and stops after two parts, so "s01/desc.properties" and
     * "/s01/desc.properties" both give "s01" as element 0.
     */
    private static final Splitter PATH_SPLITTER = Splitter.on('/').omitEmptyStrings().limit(2);

    private final SimulationSession session;

    private final File recordingFile;

    private final long dataSourceType;

    private File simulatedRecordingFile = null;

    private final Properties configuration;

    /**
     * Keyed by sample name and ordered by the case-insensitive comparator; that order decides
     * which entry getFirstSampleDescription returns. Two description paths whose first segments
     * compare equal leave only the later one.
     */
    private final TreeMap<String, Properties> descriptionFiles = new TreeMap<String, Properties>(
            AlphaNumericComparator.CASE_INSENSITIVE);

    private final SimulationResult result;

    public Simulation(SimulationSession session, File recordingFile) throws IOException {
        this.session = session;
        this.recordingFile = recordingFile;
        this.configuration = RecordingUtils.extractConfiguration(recordingFile);

        Map<String, Properties> descriptions = RecordingUtils.extractAllDescriptions(recordingFile);
        for (Map.Entry<String, Properties> entry : descriptions.entrySet()) {
            descriptionFiles.put(PATH_SPLITTER.splitToList(entry.getKey()).get(0), entry.getValue());
        }

        // A missing property gives null, which Long.parseLong rejects with NumberFormatException,
        // so a missing value and a non-numeric value both end up as an IOException.
        String dataSourceTypeStr = this.configuration.getProperty("system.datasource.type");
        try {
            this.dataSourceType = Long.parseLong(dataSourceTypeStr);
        } catch (NumberFormatException e) {
            throw new IOException("Invalid data source type: " + dataSourceTypeStr);
        }

        // Must run after descriptionFiles is filled, because getOriginators reads the first
        // description to count expected odata files.
        this.result = SimulationResult.newBuilder().setSrcRecording(recordingFile.getAbsolutePath())
                .setExpectedOdataCount(getOriginators().size()).build();
    }

    public SimulationSession getSession() {
        return session;
    }

    public File getRecordingFile() {
        return recordingFile;
    }

    public File getSimulatedRecordingFile() {
        return simulatedRecordingFile;
    }

    public void setSimulatedRecordingFile(File simulatedRecordingFile) {
        this.simulatedRecordingFile = simulatedRecordingFile;
    }

    public Properties getConfiguration() {
        return configuration;
    }

    public Properties getFirstSampleDescription() {
        // Returns a new empty Properties when there are no descriptions, so callers never get
        // null, but anything they put into it is not kept.
        return descriptionFiles.isEmpty() ? new Properties() : descriptionFiles.firstEntry().getValue();
    }

    /**
     * Before any sample result exists, this falls back to the first description; otherwise it
     * looks up the last sample's source name, and an unknown name yields empty Properties.
     */
    public Properties getCurrentSampleDescription() {
        SampleResult sampleResult = getCurrentSampleResult();
        Properties description;
        if (sampleResult == null) {
            description = getFirstSampleDescription();
        } else {
            String sampleName = Objects.toString(sampleResult.getSrcSampleName());
            description = descriptionFiles.get(sampleName);
        }
        return description == null ? new Properties() : description;
    }

    public Properties getSampleDescription(String sampleName) {
        Properties description = descriptionFiles.get(sampleName);
        return description == null ? new Properties() : description;
    }

    /**
     * Keeps entries whose key starts with the prefix plus '-' and strips that prefix, e.g. prefix
     * "a.b" and key "a.b-7" gives key "7". A null prefix becomes "-". Keys are cast to String, so
     * a non-String key throws ClassCastException, and entries held only in defaults are not seen
     * by entrySet.
     */
    public static Properties subProperties(Properties properties, String prefix) {
        prefix = Strings.nullToEmpty(prefix) + '-';
        Properties result = new Properties();
        for (Map.Entry<Object, Object> entry : properties.entrySet()) {
            String key = (String) entry.getKey();
            if (key.startsWith(prefix)) {
                result.put(key.substring(prefix.length()), entry.getValue());
            }
        }
        return result;
    }

    /**
     * With "system.originator.key-X" and "system.originator.key-Y" in the first description, this
     * returns keys X and Y, and the constructor records 2 expected odata files.
     */
    public Properties getOriginators() {
        return subProperties(getFirstSampleDescription(), "system.originator.key");
    }

    public long getDataSourceType() {
        return dataSourceType;
    }

    /**
     * A missing status counts as FAILED; a value that is not an exact enum constant name makes
     * valueOf throw IllegalArgumentException.
     */
    public RecordingSample.SampleStatus getSampleStatus() {
        String sampleStatus = getCurrentSampleDescription().getProperty("system.sample.status");
        return sampleStatus != null ? RecordingSample.SampleStatus.valueOf(sampleStatus)
                : RecordingSample.SampleStatus.FAILED;
    }

    public File getOdataDiffDir() {
        return getSession().getOdataDiffDir(getDataSourceType());
    }

    public SimulationResult getResult() {
        return result;
    }

    /**
     * Returns null when no sample result has been added yet.
     */
    public SampleResult getCurrentSampleResult() {
        List<SampleResult> sampleResults = getResult().getSampleResults();
        return sampleResults == null || sampleResults.isEmpty() ? null : sampleResults.get(sampleResults.size() - 1);
    }

    /**
     * Creates the report list on the result the first time it is needed, and reports then
     * accumulate at the simulation level in call order.
     */
    public OdataReport createOdataReport(String odataFileName) {
        OdataReport odataReport = OdataReport.newBuilder().setFileName(odataFileName).build();
        List<OdataReport> odataReports = result.getOdataReports();
        if (odataReports == null) {
            odataReports = new ArrayList<>(4);
            result.setOdataReports(odataReports);
        }
        odataReports.add(odataReport);
        return odataReport;
    }

    /**
     * Attaches to the current sample, so at least one SampleResult must already exist; otherwise
     * result is null and getReportFiles throws NullPointerException.
     */
    public ReportFile createReportFile(String fileName) {
        ReportFile reportFile = ReportFile.newBuilder().setFileName(fileName).build();
        SampleResult result = getCurrentSampleResult();
        List<ReportFile> reportFiles = result.getReportFiles();
        if (reportFiles == null) {
            reportFiles = new ArrayList<>(4);
            result.setReportFiles(reportFiles);
        }
        reportFiles.add(reportFile);
        return reportFile;
    }

    /**
     * Identity is only the recording file, so two Simulations of the same file are equal whatever
     * their results or simulated files.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Simulation && this.recordingFile.equals(((Simulation) obj).recordingFile);
    }

    @Override
    public int hashCode() {
        return recordingFile.hashCode();
    }
}
