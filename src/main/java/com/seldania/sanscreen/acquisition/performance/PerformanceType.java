package com.seldania.sanscreen.acquisition.performance;

import com.seldania.performance.MeasurementsModel;
import com.seldania.sanscreen.hvperformance.interfaces.data.DataStoreMeasurementsType;
import com.seldania.sanscreen.hvperformance.interfaces.data.HypervisorMeasurements;
import com.seldania.sanscreen.hvperformance.interfaces.data.VirtualDiskMeasurements;
import com.seldania.sanscreen.hvperformance.interfaces.data.VirtualMachineMeasurements;

/**
 * This enum defines the various types of performance data there are. Also
 * defined are constant values for various JSON object families specifying
 * performance samples:
 * <ul>
 * <li><u>Display String</u>: Used to provide a custom display string for the
 * family.</li>
 * <li><u>Key Prefix</u>: The prefix of JSON keys for the family.</li>
 * <li><u>Measurements</u>: A custom measurements class for the family used to
 * aid in parsing families of JSON objects.</li>
 * <li><u>Measurement Types</u>: The enum values of the family's
 * measurement types.</li>
 * </ul>
 * 
 *
 */
@Deprecated
public enum PerformanceType {

	/**
	 * Key prefixes must be unique, because getType returns the first match in declaration order.
	 */
	VIRTUAL_MACHINE("Virtual Machine", "vmData",
			VirtualMachineMeasurements.class,
			VirtualMachineMeasurements.VMMeasurementType.values()),

	DATASTORE("Data Store", "dataStoreData", 
			GenericMeasurements.class,
			DataStoreMeasurementsType.values()),

	VIRTUAL_DISK("Virtual Disk", "virtualDiskData",
			VirtualDiskMeasurements.class,
			VirtualDiskMeasurements.VDiskMeasurementType.values()),

	HYPERVISOR("Hypervisor", "hostData",
			HypervisorMeasurements.class,
			HypervisorMeasurements.HVMeasurementType.values());


	private final String displayStr;
	private final String keyPrefix;
	private final Class<? extends MeasurementsModel> measurementClass;
	/**
	 * Raw Enum[] because each family uses a different measurement enum type.
	 */
	private final Enum[] measurementTypes;


	private PerformanceType(String displayStr, String keyPrefix,
			Class<? extends MeasurementsModel> measurementClass,
			Enum[] measurementTypes) {
		this.displayStr = displayStr;
		this.keyPrefix = keyPrefix;
		this.measurementClass = measurementClass;
		this.measurementTypes = measurementTypes;
	}


	public String getDisplayStr() {
		return displayStr;
	}


	public String getKeyPrefix() {
		return keyPrefix;
	}


	public Class<? extends MeasurementsModel> getMeasurementClass() {
		return measurementClass;
	}


	public Enum[] getMeasurementTypes() {
		// Returns the shared array itself, so writing into it changes it for every caller.
		return measurementTypes;
	}

	/**
	 * Find the performance type from the specified recording key.
	 * 
	 * @param recordingKey
	 *            The recording key from which to extract the performance type.
	 * @return
	 *         The performance type extracted from the specified recording key,
	 *         or <tt>null</tt> if the type can not be derived from the key.
	 */
	public static PerformanceType getType(String recordingKey) {
		if (recordingKey != null) {
			// The prefix is the text before the first hyphen, e.g. "hostData-x" gives HYPERVISOR.
			// No hyphen, or a leading hyphen, gives null.
			int hyphenIndex = recordingKey.indexOf('-');
			if (hyphenIndex > 0) {
				String keyPrefix = recordingKey.substring(0, hyphenIndex);
				for (PerformanceType type : values()) {
					// The match is exact and case-sensitive.
					if (type.getKeyPrefix().equals(keyPrefix)) {
						return type;
					}
				}
			}
		}
		return null;
	}

}
