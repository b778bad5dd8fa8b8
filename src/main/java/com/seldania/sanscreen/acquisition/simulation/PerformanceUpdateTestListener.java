/*
 * Checks a data source's reported server performance against a recorded sample during simulation.
 * startingSample collects every key in the current sample's description that starts with a server
 * element type's key prefix and a dash. Each reportPerformance call then marks the two recording
 * keys for its sample set as reported, reads the recording files those keys name into a fresh
 * sample set, and compares counters, element keys and values. finishedSample reports any expected
 * key that no sample set marked. The two key sets are per-sample state, so calls must come in the
 * order startingSample, reportPerformance, finishedSample; mismatches go to addError instead of
 * being thrown.
 */
package com.seldania.sanscreen.acquisition.simulation;

import com.google.common.base.Joiner;
import com.seldania.sanscreen.acquisition.common.AlphaNumericComparator;
import com.seldania.sanscreen.acquisition.common.TimeoutTracker;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.PollingPackage;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSInputStream;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSSessionFileReader;
import com.seldania.sanscreen.acquisition.performance.listener.PerformanceIdResolver;
import com.seldania.sanscreen.acquisition.performance.listener.PerformanceUpdateListener;
import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.SampleMetadata;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.type.MeasurementType;
import com.seldania.sanscreen.acquisition.performance.samples.utils.MeasurementConversionUtils;
import com.seldania.sanscreen.acquisition.schema.DeviceKey;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class PerformanceUpdateTestListener extends FoundationDependentTestListener implements PerformanceUpdateListener
{
    private static final Logger logger = Logger.getLogger(PerformanceUpdateTestListener.class);

    private static final String RECORDING_KEY_DELIMTER = "-";

    /**
     * When false, reported sets are not compared, no keys are marked as reported, and
     * finishedSample raises no unreported-key errors.
     */
    private boolean checkData = true;

    /**
     * Recording keys found in the sample description at startingSample; rebuilt for each sample.
     */
    private final Set<String> expectedReportedKeys = new HashSet<>();

    /**
     * Recording keys built by checkSampleData for the sets reported in the current sample, both
     * with and without the ex part, whether or not the description holds them.
     */
    private final Set<String> actualReportedKeys = new HashSet<>();

    public PerformanceUpdateTestListener(DSSessionFileReader.Sample currentSample) {
        super(currentSample);
    }

    public boolean getCheckData() {
        return checkData;
    }

    public void setCheckData(boolean checkData) {
        this.checkData = checkData;
    }

    @Override
    public void startingSample(BaseDataSource dataSource, PollingPackage pkg) {
        super.startingSample(dataSource, pkg);

        // A sorted copy lets each prefix's keys be read as one contiguous run through tailSet.
        TreeSet<String> keys = new TreeSet<String>(getCurrentSample().getDescription().stringPropertyNames());
        Set<String> expectedKeys = new HashSet<String>();

        for (ElementType element : ElementType.getServerTypes()) {
            String prefix = element.getKeyPrefix() + RECORDING_KEY_DELIMTER;
            // tailSet starts at the first key not below the prefix, and every key starting with
            // the prefix sorts directly after it, so the first non-matching key ends the run. For
            // prefix "vm-" with keys "vm-a", "vm-b" and "vmx", the loop adds the first two and
            // stops at "vmx".
            for (String key : keys.tailSet(prefix)) {
                if (key.startsWith(prefix)) {
                    expectedKeys.add(key);
                } else {
                    break;
                }
            }
        }

        // Replaces the previous sample's expectations instead of adding to them.
        expectedReportedKeys.clear();
        expectedReportedKeys.addAll(expectedKeys);

        // Cleared here so keys reported during an earlier sample cannot hide missing data in this
        // one.
        actualReportedKeys.clear();
    }

    @Override
    public void finishedSample(BaseDataSource dataSource, PollingPackage pkg, BaseDataSource.PollStatus pollStatus)
            throws FrameworkException {
        super.finishedSample(dataSource, pkg, pollStatus);

        // determine unreported keys in last sample
        Set<String> unreportedKeys = new TreeSet<String>(AlphaNumericComparator.CASE_INSENSITIVE);
        // Sorting with the given comparator keeps the order of the resulting errors stable from
        // run to run.
        unreportedKeys.addAll(expectedReportedKeys);
        unreportedKeys.removeAll(actualReportedKeys);
        if (checkData && !unreportedKeys.isEmpty()) {
            Map<String, ElementType> typesByKeyPrefix = ElementType.getServerTypesByKeyPrefix();
            for (String unreportedKey : unreportedKeys) {
                String keyPrefix = null;
                // The prefix is the text before the first dash; with no dash, or a dash as the
                // first character, keyPrefix stays null for the lookup below.
                int index = unreportedKey.indexOf('-');
                if (index > 0) {
                    keyPrefix = unreportedKey.substring(0, index);
                }

                ElementType elementType = typesByKeyPrefix.get(keyPrefix);
                // Keys whose prefix maps to no server type get a generic message naming the whole
                // key.
                if (elementType == null) {
                    addError("Key " + unreportedKey + " exists in recording but not in reported sample sets");
                } else {
                    // Drops the prefix and a trailing -ex so both key variants name the same
                    // device: "vm-abc-ex" becomes "abc".
                    String key = org.apache.commons.lang3.StringUtils.removeEnd(
                            unreportedKey.substring(index + 1), "-ex"
                            );
                    addError(String.format(
                            "%s data for %s %s exists in recording but not in reported sample sets",
                            elementType.getName(), elementType.getDeviceType().getName(), key
                            ));
                }
            }
        }
    }

    @Override
    public <SS extends ServerSample> void reportPerformance(BaseDataSource dataSource,
            ServerSampleSet<SS> sampleSet,
            long leaseTime,
            long serverTime,
            PerformanceIdResolver idResolver,
            TimeoutTracker tracker) throws FrameworkException, DataSourceErrorException {
        // leaseTime, serverTime, idResolver and tracker are not used; only the sample set is
        // checked.
        logger.info("Reported performance for " + dataSource.getDataSourceName());
        // Keys are marked reported only inside checkSampleData. With checking off, finishedSample
        // therefore skips the unreported key check.
        if (checkData) {
            checkSampleData(sampleSet);
        }
    }

    @Override
    public <SS extends ServerSample> void reportPerformance(BaseDataSource dataSource,
            ServerSampleSet<SS> sampleSet,
            long leaseTime,
            long serverTime,
            PerformanceIdResolver idResolver,
            String suffix,
            TimeoutTracker tracker) throws FrameworkException, DataSourceErrorException {
        logger.info("Reported performance for " + dataSource.getDataSourceName());
        if (checkData) {
            // Same as the other overload, except the suffix becomes the last part of both
            // recording keys.
            checkSampleData(sampleSet, suffix);
        }
    }

    @Override
    public boolean isServerIdMapRequired() {
        // No server id map is requested; neither reportPerformance overload uses its idResolver.
        return false;
    }

    public <S extends ServerSample> void checkSampleData(final ServerSampleSet<S> currentSampleSet)
            throws DataSourceErrorException {
        // A null suffix is dropped by KEY_JOINER, so the keys carry no suffix part.
        checkSampleData(currentSampleSet, null);
    }

    /**
     * skipNulls drops null parts: prefix "vm", device key "abc" and suffix null join to "vm-abc",
     * not "vm-abc-null".
     */
    private static final Joiner KEY_JOINER = Joiner.on(RECORDING_KEY_DELIMTER).skipNulls();

    public <S extends ServerSample> void checkSampleData(final ServerSampleSet<S> currentSampleSet, String suffix)
            throws DataSourceErrorException {
        DeviceKey deviceKey = currentSampleSet.getDeviceKey();
        String deviceKeyString = currentSampleSet.getDeviceKeyString();
        SampleMetadata<S> metadata = currentSampleSet.getSampleMetadata();

        ElementType element = metadata.getElement();
        // The ex key puts "ex" before the suffix: with suffix "s1" the keys are "vm-abc-s1" and
        // "vm-abc-ex-s1"; without one, "vm-abc" and "vm-abc-ex".
        String recordingKeyForFile = KEY_JOINER.join(element.getKeyPrefix(), deviceKeyString, suffix);
        String recordingKeyForFileEx = KEY_JOINER.join(element.getKeyPrefix(), deviceKeyString, "ex", suffix);

        // Both keys are marked before the lookups, so finishedSample treats them as reported even
        // when this check then fails.
        actualReportedKeys.add(recordingKeyForFile);
        actualReportedKeys.add(recordingKeyForFileEx);

        Properties recordingFileProperties = getCurrentSample().getDescription();
        String includedRecordingFileName = recordingFileProperties.getProperty(recordingKeyForFile);
        String excludedRecordingFileName = recordingFileProperties.getProperty(recordingKeyForFileEx);
        List<String> filesToParse = new ArrayList<String>(2);
        if (includedRecordingFileName != null) {
            filesToParse.add(includedRecordingFileName);
        }
        if (excludedRecordingFileName != null) {
            filesToParse.add(excludedRecordingFileName);
        }

        // Neither key names a file, so nothing in the recording backs this set.
        if (filesToParse.isEmpty()) {
            addError(String.format(
                    "%s data for %s %s exists in current sample set but not in recording",
                    element.getName(), element.getDeviceType().getName(), deviceKey
                    ));
            return;
        }

        // Both files are read into this one set, so the comparison below sees their samples and
        // measurements together.
        ServerSampleSet<S> recordingSampleSet = new ServerSampleSet<S>(deviceKey, metadata);

        for (String fileName : filesToParse) {
            DSInputStream dsInputStream = null;
            try {
                dsInputStream = getCurrentSample().getStream(fileName);
                if (dsInputStream == null) {
                    addError(String.format(
                            "File %s missing for %s data for %s %s",
                            fileName, element.getName(), element.getDeviceType().getName(), deviceKey
                            ));
                    // Returning here also skips any remaining file and all counter and value
                    // comparisons for this set.
                    return;
                }
                parsePerformanceRecording(dsInputStream, recordingSampleSet);
            } catch (IOException e) {
                String message = "Failed to parse performance recording file: " + fileName;
                // Read failures abort the check with an exception instead of being added as
                // errors.
                throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, message, message, e);
            } finally {
                IOUtils.closeQuietly(dsInputStream);
            }
        }

        Set<MeasurementType> currentActiveMeasurements = currentSampleSet.getActiveMeasurements();
        Set<MeasurementType> recordingActiveMeasurements = recordingSampleSet.getActiveMeasurements();

        // Counters active in the live set but absent from the recording; LinkedHashSet keeps the
        // live set's iteration order in the messages.
        Set<MeasurementType> missingCounters = new LinkedHashSet<MeasurementType>(currentActiveMeasurements);
        missingCounters.removeAll(recordingActiveMeasurements);

        String deviceName = metadata.getDeviceName();
        String elementName = metadata.getElementName();

        for (MeasurementType missingCounter : missingCounters) {
            addError(String.format(
                    "%s %s %s counter %s exists in current sample set but not in recording",
                    deviceName, deviceKey, elementName, missingCounter.getName()
                    ));
        }

        // The same set is reused for the opposite difference: counters only the recording has.
        missingCounters.clear();
        missingCounters.addAll(recordingActiveMeasurements);
        missingCounters.removeAll(currentActiveMeasurements);

        for (MeasurementType missingCounter : missingCounters) {
            addError(String.format(
                    "%s %s %s counter %s exists in recording but not in current sample set",
                    deviceName, deviceKey, elementName, missingCounter.getName()
                    ));
        }

        // Values are compared only for counters both sides have, since the one-sided ones were
        // reported above.
        Set<MeasurementType> commonMeasurements = new LinkedHashSet<MeasurementType>(currentActiveMeasurements);
        commonMeasurements.retainAll(recordingActiveMeasurements);

        // Each live element must exist in the recording; an element missing there gets one error
        // and no value checks.
        for (S currentSample : currentSampleSet.getSamples()) {
            String elementKey = currentSample.getKey();
            if (!recordingSampleSet.containsSample(elementKey)) {
                addError(String.format(
                        "%s %s %s %s was not found in the recording",
                        deviceName, deviceKey, elementName, elementKey
                        ));
            } else {
                S recordingSample = recordingSampleSet.getSample(elementKey);
                for (MeasurementType measurementType : commonMeasurements) {
                    measurementEquals(
                            measurementType, currentSample, recordingSample,
                            deviceName, deviceKey.getPerformanceKeyString(),
                            elementName, elementKey
                            );
                }
            }
        }

        // The reverse pass catches elements present only in the recording.
        for (S recordedSample : recordingSampleSet.getSamples()) {
            String elementKey = recordedSample.getKey();
            if (!currentSampleSet.containsSample(elementKey)) {
                addError(String.format(
                        "%s %s %s %s exists in recording but not in current sample set",
                        deviceName, deviceKey, elementName, elementKey
                        ));
            }
        }
    }

    /**
     * Compares one counter's value from the live and recorded samples with Objects.equals, so
     * values must match exactly, and two nulls count as equal.
     */
    private <S extends ServerSample> void measurementEquals(
            MeasurementType type, S currentMeasurement, S recordingMeasurement,
            String deviceName, String deviceKey, String elementName, String elementKey
            ) {
        Object currentValue = currentMeasurement.getValue(type);
        Object recordedValue = recordingMeasurement.getValue(type);

        if (!Objects.equals(currentValue, recordedValue)) {
            // When the element key equals the device's performance key, the message leaves out the
            // element name and the repeated key.
            if (org.apache.commons.lang3.StringUtils.equals(deviceKey, elementKey)) {
                addError(String.format(
                        "%s %s has differing %s. Current value: %s. Recorded value: %s",
                        deviceName, deviceKey, type.getName(),
                        currentValue, recordedValue
                        ));
            } else {
                addError(String.format(
                        "%s %s %s %s has differing %s. Current value: %s. Recorded value: %s",
                        deviceName, deviceKey, elementName, elementKey, type.getName(),
                        currentValue, recordedValue
                        ));
            }
        }
    }

    private static boolean almostEquals(Object currentValue, Object recordedValue) {
        if (currentValue instanceof Double && recordedValue instanceof Double) {
            double current = (Double) currentValue;
            double recorded = (Double) recordedValue;
            double delta = Math.abs(current - recorded);
            double epsilon = 0.01;
            if (delta < epsilon) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wraps the stream as UTF-8 text and hands it to parseFile; closing the reader when parsing
     * ends or fails also closes the wrapped stream.
     */
    private <S extends ServerSample> void parsePerformanceRecording(DSInputStream dsInputStream,
            ServerSampleSet<S> recordingSampleSet) throws IOException {
        BufferedReader recordingReader = null;

        try {
            recordingReader = new BufferedReader(new InputStreamReader(
                    dsInputStream, StandardCharsets.UTF_8
                    ));

            parseFile(recordingReader, recordingSampleSet);
        } finally {
            IOUtils.closeQuietly(recordingReader);
        }
    }

    /**
     * Reads a semicolon-separated recording: blank lines and lines starting with # are skipped,
     * the first remaining line is the header that maps column indexes to measurement types, and
     * each later line becomes one sample added to the set. A file with only a header adds no
     * samples.
     */
    private <S extends ServerSample> void parseFile(BufferedReader recordingReader,
            ServerSampleSet<S> recordingSampleSet) throws IOException {
        SampleMetadata<S> sampleMetadata = recordingSampleSet.getSampleMetadata();

        String line;
        Map<Integer, MeasurementType> indexToMeasurementTypeMap = null;

        while ((line = recordingReader.readLine()) != null) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }

            // the first data line is the CSV header
            if (indexToMeasurementTypeMap == null) {
                // Header names the sample metadata does not know are gathered here and each
                // reported as an error; parsing still continues.
                Set<String> unknownHeaderNames = new LinkedHashSet<String>();
                indexToMeasurementTypeMap = MeasurementConversionUtils.parseCsvHeaders(
                        line, ';', sampleMetadata, unknownHeaderNames
                        );
                if (!unknownHeaderNames.isEmpty()) {
                    String deviceKey = recordingSampleSet.getDeviceKeyString();
                    String deviceName = sampleMetadata.getDeviceName();
                    String elementName = sampleMetadata.getElementName();
                    for (String unknownHeaderName : unknownHeaderNames) {
                        addError(String.format(
                                "%s %s %s counter %s exists in recording but not in current sample set metadata",
                                deviceName, deviceKey, elementName, unknownHeaderName
                                ));
                    }
                }
            } else {
                // Uses the header map built from this file's own first line, since each call
                // starts with a null map.
                S sample = MeasurementConversionUtils.parseCsvLine(
                        indexToMeasurementTypeMap, line, ';', sampleMetadata
                        );

                recordingSampleSet.addSample(sample);
            }
        }
    }
}
