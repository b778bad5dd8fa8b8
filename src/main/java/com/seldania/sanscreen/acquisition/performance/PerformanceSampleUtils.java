package com.seldania.sanscreen.acquisition.performance;

import com.seldania.performance.MeasurementsJsonConverter;
import com.seldania.performance.MeasurementsModel;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * A utility class used to manipulate performance samples.
 * 
 * 
 *
 */
public class PerformanceSampleUtils {

	private PerformanceSampleUtils() {}


	// For internal validation - defines the margin of error to allow when
	// comparing stored vs. current numerical values.
	private static final double EPSILON = 0.0001;


	/**
	 * Gets the name of the specified measurement type.
	 * <p>
	 * This method returns the result of {@link Enum#toString()} if it differs
	 * from {@link Enum#name()}. Otherwise the result of the measurement type's
	 * <tt>getName()</tt> method, looked up by reflection, is returned.
	 * 
	 * @param measurementType
	 *            The measurement type whose name to be obtained.
	 * @return The name of the measurement type.
	 */
	@SuppressWarnings("rawtypes")
	public static String getName(Enum measurementType) {
		// An overridden toString() takes priority. Otherwise the enum class must declare a public
		// getName(), or a RuntimeException follows.
		if (!StringUtils.equals(measurementType.name(), measurementType.toString())) {
			return measurementType.toString();
		}
		try {
			Method m = measurementType.getClass().getMethod("getName");
			return (String) m.invoke(measurementType);
		} catch (Exception e) {
			throw new RuntimeException("Failed to get name of " + measurementType + ": " + e.getMessage());
		}
	}

	/**
	 * Checks the specified current JSON samples to validate that they match
	 * what's stored in the specified data recording.
	 * 
	 * @param key
	 *            Parent entity key of the JSON.
	 * 
	 * @param type
	 *            Performance type of the counter in the JSON.
	 * 
	 * @param recordingPerformanceData
	 *            The stored recording.
	 * 
	 * @param currentJsonSamples
	 *            The current collection of samples to validate. Maps a
	 *            measurement type name (as defined by either the
	 *            {@link com.seldania.sanscreen.hvperformance.interfaces.data.DataStoreMeasurementsType},
	 *            {@link com.seldania.sanscreen.hvperformance.interfaces.data.HypervisorMeasurements.HVMeasurementType},
	 *            {@link com.seldania.sanscreen.hvperformance.interfaces.data.VirtualDiskMeasurements.VDiskMeasurementType},
	 *            or
	 *            {@link com.seldania.sanscreen.hvperformance.interfaces.data.VirtualMachineMeasurements.VMMeasurementType}
	 *            classes) to JSON counter values representing this sample.
	 * 
	 * @param errorTestListener
	 *            Test listener object to report test errors to.
	 */
	@Deprecated
	public static void checkSampleData(String key, PerformanceType type, RecordingPerformanceData recordingPerformanceData,
			Map<String, String> currentJsonSamples, ErrorTestListener errorTestListener) {
		
		// If the parent entity is missing, one error is reported and no samples are checked.
		Map<String, Properties> storedSamples = recordingPerformanceData.get(type, key);
		if (storedSamples == null) {
			errorTestListener.addError(type.getDisplayStr() + " data for "
					+ parentName(type, key) + " does not exist in stored recording.");
			return;
		}

		Set<String> names = new HashSet<>();
		// Only samples present in the current data are checked. Stored samples absent from it are
		// not reported.
		for (Map.Entry<String, String> currentJsonSample : currentJsonSamples.entrySet()) {
			String sampleKey = currentJsonSample.getKey();
			Properties storedSample = storedSamples.get(sampleKey);
			if (storedSample == null) {
				errorTestListener.addError(sampleName(type, sampleKey, key) + " was not found in stored samples.");
				continue;
			}

			// If parsing fails, the result holds the properties gathered up to that point,
			// possibly none, and gaps show up as missing counters.
			Properties currentSample = jsonToProperties(type.getMeasurementClass(), currentJsonSample.getValue());
			// Exact string equality is tried first. Only a mismatch leads to the detailed checks,
			// which may still find every value within tolerance and report nothing.
			if (!storedSample.equals(currentSample)) {
				Set<String> currentNames = currentSample.stringPropertyNames();
				Set<String> storedNames = storedSample.stringPropertyNames();

				// names is reused: it is cleared before each set operation (current minus stored,
				// stored minus current, intersection).
				names.clear();
				names.addAll(currentNames);
				names.removeAll(storedNames);
				if (names.size() > 0) {
					for (String name : names) {
						errorTestListener.addError(sampleName(type, sampleKey, key) + " counter " + name
								+ " exists in current samples but not in stored samples.");
					}
				}

				names.clear();
				names.addAll(storedNames);
				names.removeAll(currentNames);
				if (names.size() > 0) {
					for (String name : names) {
						errorTestListener.addError(sampleName(type, sampleKey, key) + " counter " + name
								+ " exists in stored samples but not in current samples.");
					}
				}

				names.clear();
				names.addAll(currentNames);
				names.retainAll(storedNames);
				for (String name : names) {
					String storedValue = storedSample.getProperty(name);
					String currentValue = currentSample.getProperty(name);
					// A value that is neither boolean nor numeric makes approximateEquals throw
					// NumberFormatException, which ends the whole check.
					if (!approximateEquals(storedValue, currentValue)) {
						errorTestListener.addError(sampleName(type, sampleKey, key) + " has differing " + name
								+ ". Stored value: " + storedValue + ". Current value: " + currentValue);
					}
				}
			}
		}
	}


	private static String sampleName(PerformanceType type, String counterKey, String parentKey) {
		return parentName(type, parentKey) + " " + type.getDisplayStr() + " " + counterKey;
	}


	private static String parentName(PerformanceType type, String key) {
		return parentName(type) + " " + key;
	}


	private static String parentName(PerformanceType type) {
		// All four types report "Hypervisor" as their parent. A new PerformanceType constant needs
		// a case here, or it throws IllegalArgumentException.
		switch (type) {
			case VIRTUAL_MACHINE:
			case DATASTORE:
			case VIRTUAL_DISK:
			case HYPERVISOR:
				return "Hypervisor";
			default:
				throw new IllegalArgumentException("Unexpected type: " + type);
		}
	}

	private static boolean approximateEquals(String value1, String value2) {
		// "1" counts as true, and any other non-"true" text counts as false. So "1" equals "TRUE"
		// and "0" equals "false".
		if (isBooleanValue(value1) || isBooleanValue(value2)) {
			String normalValue1 = ("1".equals(value1)) ? "true" : value1;
			String normalValue2 = ("1".equals(value2)) ? "true" : value2;
			return Boolean.valueOf(normalValue1).equals(Boolean.valueOf(normalValue2));
		}

		double d1 = Double.parseDouble(value1);
		double d2 = Double.parseDouble(value2);

		// The tolerance is absolute: 10.00005 equals 10.0, but 0.0002 differs from 0.0. NaN never
		// equals anything.
		return Math.abs(d1 - d2) < EPSILON;
	}

	private static boolean isBooleanValue(String value) {
		return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
	}

	/**
	 * A null JSON gives empty properties. Null values are skipped and the rest are stored as
	 * strings, so stringPropertyNames() sees them.
	 */
	private static <M extends MeasurementsModel> Properties jsonToProperties(Class<M> measurementClass, String json) {
		Properties props = new Properties();
		if (json != null) {
			try {
				MeasurementsModel measurements = MeasurementsJsonConverter.fromJson(measurementClass, json);
				for (Map.Entry<String, Object> entry : measurements.getMap().entrySet()) {
					Object value = entry.getValue();
					if (value != null) {
						props.put(entry.getKey(), value.toString());
					}
				}
			} catch (Exception e) {
				// Ignored; whatever was gathered so far is returned.
			}
		}
		return props;
	}

}
