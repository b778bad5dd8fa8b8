/*
 * Checks each performance sample set reported during a simulation against the files recorded in
 * the current sample, and collects every mismatch as a text error. When a sample starts, the
 * expected keys are taken from the sample description's property names that begin with a server
 * element type's key prefix and "-". Each reported set is matched to up to two recording files,
 * keyed as prefix-device[-suffix] and prefix-device-ex[-suffix]. Those files are parsed as
 * ';'-separated CSV into a recording sample set, and the two sets are compared by active
 * measurements, by sample keys and by each shared measurement's value. When the sample finishes,
 * expected keys that were never matched become errors. The error list is copied into the
 * simulation result when the recording session is done, and the key counts are read by
 * PerformanceRecordingSimulator after each sample.
 */
package com.seldania.sanscreen.acquisition.simulation.performance;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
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
import com.seldania.sanscreen.acquisition.simulation.PackageType;
import com.seldania.sanscreen.acquisition.simulation.RecordingSimulatorListener;
import com.seldania.sanscreen.acquisition.simulation.Simulation;
import com.seldania.sanscreen.acquisition.simulation.results.SimulationResult;

import java.io.BufferedReader;
import java.io.File;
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

/**
 * Performance Data Recording simulator listener.
 * <p>
 * Compares the reported sample sets with the recording. The comparison errors
 * are kept at the simulation level in the simulation result.
 */
public class PerformanceRecordingSimulatorListener extends RecordingSimulatorListener implements PerformanceUpdateListener {
	
	private static final Logger logger = Logger.getLogger(PerformanceRecordingSimulatorListener.class);

	private static final String RECORDING_KEY_DELIMTER = "-";
	/**
	 * Null parts are skipped, so a null suffix drops out. For example, ("pfx", "dev1", null) joins
	 * to "pfx-dev1", and ("pfx", "dev1", "ex", "s") joins to "pfx-dev1-ex-s".
	 */
	private static final Joiner KEY_JOINER = Joiner.on(RECORDING_KEY_DELIMTER).skipNulls();
	
	/**
	 * Both key sets are reset at the start of every sample.
	 */
	private final Set<String> expectedReportedKeys = new HashSet<>();
	/**
	 * Filled by checkSampleData with each recording key whose file was found for a reported sample
	 * set.
	 */
	private final Set<String> actualReportedKeys = new HashSet<>();
    /**
     * Errors accumulate across the samples and are copied into the simulation result when the
     * recording session ends.
     */
    private final List<String> errors = new ArrayList<>(1024);
    
	/**
	 * Number of distinct recording keys the current sample's description lists under a server
	 * element type prefix.
	 */
	protected int getExpectedReportCount() {
		return expectedReportedKeys.size();
	}
	
	/**
	 * Number of distinct recording keys matched by reported sample sets since the current sample
	 * started.
	 */
	protected int getActualReportCount() {
		return actualReportedKeys.size();
	}	
    
	/**
	 * CTOR
	 * 
	 * @param simulation      the simulation
	 * @param recordingReader the reader for the Performance data source
	 *                        recording session
	 */
	public PerformanceRecordingSimulatorListener(Simulation simulation, DSSessionFileReader recordingReader) {
		super(simulation, recordingReader);
	}

	@Override
	protected PackageType getRecordingType() {
		return PackageType.PERFORMANCE;
	}

	@Override
	public void startingSample(BaseDataSource dataSource, PollingPackage pkg) {
		super.startingSample(dataSource, pkg);
		
		// Actual keys are cleared before the sample runs, so counts never carry over from the
		// previous sample.
		actualReportedKeys.clear();

	    // Create a set of expected device / element type keys
        TreeSet<String> keys = new TreeSet<>(getCurrentSample().getDescription().stringPropertyNames());
        Set<String> expectedKeys = new HashSet<>();
        for (ElementType element : ElementType.getServerTypes()) {
            String prefix = element.getKeyPrefix() + RECORDING_KEY_DELIMTER;
            for (String key : keys.tailSet(prefix)) {
                if (!key.startsWith(prefix)) {
                    break;
                }
                expectedKeys.add(key);
            }
        }

		// The expected set is replaced rather than merged, so it holds only this sample's keys.
		expectedReportedKeys.clear();
		expectedReportedKeys.addAll(expectedKeys);
	}
	
    @Override
    public void finishedSample(BaseDataSource dataSource, PollingPackage pkg, BaseDataSource.PollStatus pollStatus)
            throws FrameworkException {
        super.finishedSample(dataSource, pkg, pollStatus);
        // Unreported keys are checked only once the sample has finished, after every
        // reportPerformance call for it.
        checkUnreported();
    }

    @Override
    public void recordingSessionDone(BaseDataSource dataSource, PollingPackage aPackage, File recordingSession,
            boolean shouldReport) {
        super.recordingSessionDone(dataSource, aPackage, recordingSession, shouldReport);
        
        // The result is only touched when at least one error was collected; it then receives a
        // fixed copy of the errors and is marked as failed.
        if (!errors.isEmpty()) {
            SimulationResult simulationResult = simulation.getResult();
            simulationResult.setPerformanceDataComparisonFailed(true);
            simulationResult.setPerformanceDataErrors(ImmutableList.copyOf(errors));
        }
    }

    private void checkUnreported() {
        
        // The comparator gives a stable, case-insensitive order for the error messages; keys that
        // differ only in case count as one here.
        Set<String> unreportedKeys = new TreeSet<>(AlphaNumericComparator.CASE_INSENSITIVE);
        unreportedKeys.addAll(expectedReportedKeys);
        unreportedKeys.removeAll(actualReportedKeys);
        
        if (!unreportedKeys.isEmpty()) {
            Map<String, ElementType> typesByKeyPrefix = ElementType.getServerTypesByKeyPrefix();
            for (String unreportedKey : unreportedKeys) {
                String keyPrefix = null;
                // keyPrefix stays null when the key has no '-' after its first character, and such
                // a key then gets the generic message below.
                int index = unreportedKey.indexOf(RECORDING_KEY_DELIMTER.charAt(0));
                if (index > 0) {
                    keyPrefix = unreportedKey.substring(0, index);
                }
                ElementType elementType = typesByKeyPrefix.get(keyPrefix);
                if (elementType == null) {
                    addError("Key " + unreportedKey + " exists in recording but not in reported sample sets");
                } else {
                    // The device key is the text after the first '-', with one trailing "-ex"
                    // removed; for example, "pfx-dev1-ex" yields "dev1", while "pfx-dev1-ex-s"
                    // keeps "dev1-ex-s".
                    String deviceKey = StringUtils.removeEnd(unreportedKey.substring(index + 1), "-ex");
                    addError(String.format(
                            "%s data for %s %s exists in recording but not in reported sample sets",
                            elementType.getName(), 
                            elementType.getDeviceType().getName(),
                            deviceKey
                            ));
                }
            }
        }
    }

	@Override
	public <SS extends ServerSample> void reportPerformance(BaseDataSource dataSource, ServerSampleSet<SS> sampleSet,
			long leaseTime, long serverTime, PerformanceIdResolver idResolver, TimeoutTracker tracker)
			throws DataSourceErrorException {
		// Overload without a suffix; it compares using keys built without a suffix part.
		logger.info("Reported performance for " + dataSource.getDataSourceName());
		checkSampleData(sampleSet);
	}
	
	@Override
    public <SS extends ServerSample> void reportPerformance(BaseDataSource dataSource, ServerSampleSet<SS> sampleSet,
            long leaseTime, long serverTime, PerformanceIdResolver idResolver, String suffix, TimeoutTracker tracker)
            throws DataSourceErrorException {
        logger.info("Reported performance for " + dataSource.getDataSourceName());
        // Suffix is passed through, so it is appended as the last part of both recording keys.
        checkSampleData(sampleSet, suffix);
    }

	@Override
	public boolean isServerIdMapRequired() {
		// This listener compares only sample data, so it reports that it needs no server id map.
		return false;
	}

	/**
	 * Check if the sample data from device currently getting reported is
	 * consistent with the data from recording
	 * 
	 * @param currentSampleSet Sample from the device
	 * @throws DataSourceErrorException
	 */
	public <S extends ServerSample> void checkSampleData(ServerSampleSet<S> currentSampleSet) throws DataSourceErrorException {
	    // A null suffix is dropped by KEY_JOINER, giving keys without a suffix part.
	    checkSampleData(currentSampleSet, null);
	}

	public <S extends ServerSample> void checkSampleData(ServerSampleSet<S> currentSampleSet, String suffix) throws DataSourceErrorException {
	    DeviceKey deviceKey = currentSampleSet.getDeviceKey();
	    String deviceKeyString = currentSampleSet.getDeviceKeyString();
		SampleMetadata<S> metadata = currentSampleSet.getSampleMetadata();
		ElementType element = metadata.getElement();
		String recordingKeyForFile = KEY_JOINER.join(element.getKeyPrefix(), deviceKeyString, suffix);
        String recordingKeyForFileEx = KEY_JOINER.join(element.getKeyPrefix(), deviceKeyString, "ex", suffix);
		Properties recordingFileProperties = getCurrentSample().getDescription();
		// The description properties map recording keys to file names in the sample; a key is
		// counted as reported only if its property exists.
		String includedRecordingFileName = recordingFileProperties.getProperty(recordingKeyForFile);
		String excludedRecordingFileName = recordingFileProperties.getProperty(recordingKeyForFileEx);
		List<String> filesToParse = new ArrayList<>(2);
		if (includedRecordingFileName != null) {
			filesToParse.add(includedRecordingFileName);
			actualReportedKeys.add(recordingKeyForFile);
		}
		if (excludedRecordingFileName != null) {
			filesToParse.add(excludedRecordingFileName);
			actualReportedKeys.add(recordingKeyForFileEx);
		}
		// With neither file present, the set is reported as missing from the recording and no
		// further comparison is made.
		if (filesToParse.isEmpty()) {
			addError(String.format("%s data for %s %s exists in current sample set but not in recording",
			    element.getName(),
			    element.getDeviceType().getName(),
			    deviceKey
			    ));
			return;
		}
		// The recording set uses the same device key and metadata as the reported set, so parsing
		// resolves the same measurement types.
		ServerSampleSet<S> recordingSampleSet = new ServerSampleSet<>(deviceKey, metadata);
		DSInputStream dsInputStream;
		for (String fileName : filesToParse) {
			dsInputStream = null;
			try {
				dsInputStream = getCurrentSample().getStream(fileName);
				// A listed file with no stream is reported, and the whole comparison for this set
				// stops, even if another file remains.
				if (dsInputStream == null) {
					addError(String.format("File %s missing for %s data for %s %s",
						fileName,
                        element.getName(),
                        element.getDeviceType().getName(),
                        deviceKey
						));
					return;
				}
				parsePerformanceRecording(dsInputStream, recordingSampleSet);
			} catch (IOException e) {
				String message = "Failed to parse performance recording file: " + fileName;
				// Parse failures are rethrown as an internal data source error that wraps the
				// IOException, rather than added to the error list.
				throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, message, message, e);
			} finally {
				IOUtils.closeQuietly(dsInputStream);
			}
		}
		
		Set<MeasurementType> currentActiveMeasurements = currentSampleSet.getActiveMeasurements();
		Set<MeasurementType> recordingActiveMeasurements = recordingSampleSet.getActiveMeasurements();
		// Counters active in the reported set but not in the recording; LinkedHashSet keeps the
		// reported set's order for the messages.
		Set<MeasurementType> missingCounters = new LinkedHashSet<>(currentActiveMeasurements);
		missingCounters.removeAll(recordingActiveMeasurements);
		
		String deviceName = metadata.getDeviceName();
        String elementName = metadata.getElementName();
		
		for (MeasurementType missingCounter : missingCounters) {
			addError(String.format("%s %s %s counter %s exists in current sample set but not in recording",
					deviceName,
					deviceKey,
					elementName,
					missingCounter.getName()));
		}
		
		// The same set is reused for the reverse difference: counters active in the recording but
		// not in the reported set.
		missingCounters.clear();
		missingCounters.addAll(recordingActiveMeasurements);
		missingCounters.removeAll(currentActiveMeasurements);
		
        for (MeasurementType missingCounter : missingCounters) {
            addError(String.format("%s %s %s counter %s exists in recording but not in current sample set",
                    deviceName,
                    deviceKey,
                    elementName,
                    missingCounter.getName()));
        }
		
        // Only counters active on both sides are compared value by value below.
        Set<MeasurementType> commonMeasurements = new LinkedHashSet<>(currentActiveMeasurements);
        commonMeasurements.retainAll(recordingActiveMeasurements);
		

		// Each reported sample is matched to a recording sample by key; unmatched ones are
		// reported and skipped.
		for (S currentSample : currentSampleSet.getSamples()) {
			String elementKey = currentSample.getKey();
			if (!recordingSampleSet.containsSample(elementKey)) {
				addError(String.format("%s %s %s %s was not found in the recording",
                        deviceName,
                        deviceKey,
                        elementName,
                        elementKey
                ));
				continue;
			}
			S recordingSample = recordingSampleSet.getSample(elementKey);
			
			for (MeasurementType measurementType : commonMeasurements) {
				measurementEquals(measurementType, currentSample, recordingSample, deviceName, deviceKey.getPerformanceKeyString(), elementName, elementKey);
			}
		}
		
		// Reverse pass reports recording samples that the reported set lacks; their values are not
		// compared.
		for (S recordedSample : recordingSampleSet.getSamples()) {
			String elementKey = recordedSample.getKey();
			if (!currentSampleSet.containsSample(elementKey)) {
				addError(String.format("%s %s %s %s exists in recording but not in current sample set",
                        deviceName,
                        deviceKey,
                        elementName,
                        elementKey
                ));
			}
		}
	}

	/**
	 * Compares one measurement with Objects.equals, which is exact and null-safe. When the device
	 * key equals the element key, the sample is treated as device-level and the message leaves out
	 * the element name and key.
	 */
	private <S extends ServerSample> void measurementEquals(MeasurementType<?> type, S currentMeasurement,
	        S recordingMeasurement, String deviceName, String deviceKey, String elementName, String elementKey) {
		Object currentValue = currentMeasurement.getValue(type);
		Object recordedValue = recordingMeasurement.getValue(type);
		if (!Objects.equals(currentValue, recordedValue))  {
			if (StringUtils.equals(deviceKey, elementKey)) {
				addError(String.format(
	                    "%s %s has differing %s. Current value: %s. Recorded value: %s", 
	                    deviceName, 
	                    deviceKey,
	                    type.getName(), 
	                    currentValue, 
	                    recordedValue));
			} else {
				addError(String.format(
	                    "%s %s %s %s has differing %s. Current value: %s. Recorded value: %s", 
	                    deviceName, 
	                    deviceKey,
	                    elementName,
	                    elementKey,
	                    type.getName(), 
	                    currentValue, 
	                    recordedValue));
			}
		}
	}

	private static boolean almostEquals(Object currentValue, Object recordedValue) {
		if (currentValue instanceof Double && recordedValue instanceof Double) {
			double current = (Double) currentValue;
			double recorded = (Double) recordedValue;
			double delta = Math.abs(current - recorded);
			final double epsilon = 0.01;
			return delta < epsilon;
		} else {
			return false;
		}
	}

	private <S extends ServerSample> void parsePerformanceRecording(DSInputStream dsInputStream, ServerSampleSet<S> recordingSampleSet)
			throws IOException {
		
		BufferedReader recordingReader = null;
		try {
			// Decodes the stream as UTF-8; closing the BufferedReader in finally also closes the
			// wrapped stream.
			recordingReader = new BufferedReader(new InputStreamReader(dsInputStream, StandardCharsets.UTF_8));
			parseFile(recordingReader, recordingSampleSet);
		} finally {
			IOUtils.closeQuietly(recordingReader);
		}
	}

    private <S extends ServerSample> void parseFile(BufferedReader recordingReader,
            ServerSampleSet<S> recordingSampleSet) throws IOException {
        // The first non-empty, non-'#' line is taken as the ';'-separated header, and every later
        // such line as one sample. For example, the lines "#c", "", "h1;h2", "v1;v2" give a header
        // from "h1;h2" and one sample from "v1;v2".
        SampleMetadata<S> sampleMetadata = recordingSampleSet.getSampleMetadata();
        Map<Integer, MeasurementType> indexToMeasurementTypeMap = null;
        String line;
        while ((line = recordingReader.readLine()) != null) {
			if (line.isEmpty() || line.startsWith("#")) {
				// empty or comment
				continue;
			}
			if (indexToMeasurementTypeMap == null) {
			    Set<String> unknownHeaderNames = new LinkedHashSet<>();
				indexToMeasurementTypeMap = MeasurementConversionUtils.parseCsvHeaders(line, ';', sampleMetadata, unknownHeaderNames);
				// Header names that the metadata does not recognise each produce one error, while
				// the rest of the file is still parsed.
				if (!unknownHeaderNames.isEmpty()) {
	                String deviceKey = recordingSampleSet.getDeviceKeyString();
	                String deviceName = sampleMetadata.getDeviceName();
	                String elementName = sampleMetadata.getElementName();
				    for (String unknownHeaderName : unknownHeaderNames) {
				        addError(String.format("%s %s %s counter %s exists in recording but not in current sample set metadata",
				                deviceName, deviceKey, elementName, unknownHeaderName));
				    }
				}
				continue;
			}
			S sample = MeasurementConversionUtils.parseCsvLine(indexToMeasurementTypeMap, line, ';', sampleMetadata);
			recordingSampleSet.addSample(sample);
		}
    }
	
	private void addError(String formattedErr) {
		// Each error is tagged with the current sample's name, for example "Sample [s1] - "
		// followed by the message.
		errors.add("Sample [" + getCurrentSample().getName() + "] - " + formattedErr);
	}
}
