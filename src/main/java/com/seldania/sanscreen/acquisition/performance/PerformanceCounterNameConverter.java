package com.seldania.sanscreen.acquisition.performance;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * This class aids in converting old counter names from the Aardwolf performance counter
 * naming convention to the new format.
 * 
 *
 */
public class PerformanceCounterNameConverter {

	/**
	 * Map to store old counter names in terms of new ones. I.e., the key of each
	 * sub-map is a counter name in the old format, and the value of the sub-map
	 * is the counter name in the new format.
	 */
	private static final EnumMap<PerformanceType, Map<String, String>> oldCounterNameMap =
			new EnumMap<>(PerformanceType.class);

	/**
	 * Map to store new counter names in terms of old ones. I.e., the key of each
	 * sub-map is a counter name in the new format, and the value of the sub-map
	 * is the counter name in the old format.
	 * <p>
	 * Derived from {@link #oldCounterNameMap} (i.e., counter names stored in
	 * both maps must correspond with each other).
	 */
	private static final EnumMap<PerformanceType, Map<String, String>> newCounterNameMap =
			new EnumMap<>(PerformanceType.class);


	static {
		// Order matters: newCounterNameMap is built by inverting oldCounterNameMap. Built first,
		// it would stay empty.
		buildOldCounterNameMap();
		buildNewCounterNameMap();
	}


	/**
	 * Not instantiable; all lookups are static.
	 */
	private PerformanceCounterNameConverter() {}


	/**
	 * Builds and initializes the {@link #oldCounterNameMap} map.
	 */
	private static void buildOldCounterNameMap() {
		// DataStore
		Map<String, String> oldToNewCounterNameMap = new HashMap<>();
		// The sub-map is registered first and filled afterwards. Later puts still land in the
		// registered map because it is the same object.
		oldCounterNameMap.put(PerformanceType.DATASTORE, oldToNewCounterNameMap);

		oldToNewCounterNameMap.put("readIops", "iops.read");
		oldToNewCounterNameMap.put("writeIops", "iops.write");
		oldToNewCounterNameMap.put("totalIops", "iops.total");

		oldToNewCounterNameMap.put("readLatency", "latency.read");
		oldToNewCounterNameMap.put("writeLatency", "latency.write");
		oldToNewCounterNameMap.put("totalLatency", "latency.total");

		oldToNewCounterNameMap.put("readThroughput", "throughput.read");
		oldToNewCounterNameMap.put("writeThroughput", "throughput.write");
		oldToNewCounterNameMap.put("totalThroughput", "throughput.total");

		// Counters with no read/write split map only to their ".total" form.
		oldToNewCounterNameMap.put("accessed", "accessed.total");

		// Hypervisor
		oldToNewCounterNameMap = new HashMap<>();
		// A fresh map per type keeps each type's entries separate, even where two types share
		// identical names.
		oldCounterNameMap.put(PerformanceType.HYPERVISOR, oldToNewCounterNameMap);

		oldToNewCounterNameMap.put("diskReadIops", "diskIops.read");
		oldToNewCounterNameMap.put("diskWriteIops", "diskIops.write");
		oldToNewCounterNameMap.put("diskTotalIops", "diskIops.total");

		oldToNewCounterNameMap.put("diskReadLatency", "diskLatency.read");
		oldToNewCounterNameMap.put("diskWriteLatency", "diskLatency.write");
		oldToNewCounterNameMap.put("diskTotalLatency", "diskLatency.total");

		oldToNewCounterNameMap.put("diskReadThroughput", "diskThroughput.read");
		oldToNewCounterNameMap.put("diskWriteThroughput", "diskThroughput.write");
		oldToNewCounterNameMap.put("diskTotalThroughput", "diskThroughput.total");

		oldToNewCounterNameMap.put("diskAccessed", "diskAccessed.total");

		// In the new format, receive and transmit become read and write.
		oldToNewCounterNameMap.put("ipReceiveThroughput", "ipThroughput.read");
		oldToNewCounterNameMap.put("ipTransmitThroughput", "ipThroughput.write");
		oldToNewCounterNameMap.put("ipTotalThroughput", "ipThroughput.total");

		oldToNewCounterNameMap.put("ipAccessed", "ipAccessed.total");

		oldToNewCounterNameMap.put("cpuUtilization", "cpuUtilization.total");
		oldToNewCounterNameMap.put("memoryUtilization", "memoryUtilization.total");

		// VirtualDisk
		oldToNewCounterNameMap = new HashMap<>();
		// Same entries as DATASTORE, but in a separate map object.
		oldCounterNameMap.put(PerformanceType.VIRTUAL_DISK, oldToNewCounterNameMap);

		oldToNewCounterNameMap.put("readIops", "iops.read");
		oldToNewCounterNameMap.put("writeIops", "iops.write");
		oldToNewCounterNameMap.put("totalIops", "iops.total");

		oldToNewCounterNameMap.put("readLatency", "latency.read");
		oldToNewCounterNameMap.put("writeLatency", "latency.write");
		oldToNewCounterNameMap.put("totalLatency", "latency.total");

		oldToNewCounterNameMap.put("readThroughput", "throughput.read");
		oldToNewCounterNameMap.put("writeThroughput", "throughput.write");
		oldToNewCounterNameMap.put("totalThroughput", "throughput.total");

		oldToNewCounterNameMap.put("accessed", "accessed.total");

		// VirtualMachine
		oldToNewCounterNameMap = new HashMap<>();
		// Same entries as HYPERVISOR, but in a separate map object.
		oldCounterNameMap.put(PerformanceType.VIRTUAL_MACHINE, oldToNewCounterNameMap);

		oldToNewCounterNameMap.put("diskReadIops", "diskIops.read");
		oldToNewCounterNameMap.put("diskWriteIops", "diskIops.write");
		oldToNewCounterNameMap.put("diskTotalIops", "diskIops.total");

		oldToNewCounterNameMap.put("diskReadLatency", "diskLatency.read");
		oldToNewCounterNameMap.put("diskWriteLatency", "diskLatency.write");
		oldToNewCounterNameMap.put("diskTotalLatency", "diskLatency.total");

		oldToNewCounterNameMap.put("diskReadThroughput", "diskThroughput.read");
		oldToNewCounterNameMap.put("diskWriteThroughput", "diskThroughput.write");
		oldToNewCounterNameMap.put("diskTotalThroughput", "diskThroughput.total");

		oldToNewCounterNameMap.put("diskAccessed", "diskAccessed.total");

		oldToNewCounterNameMap.put("ipReceiveThroughput", "ipThroughput.read");
		oldToNewCounterNameMap.put("ipTransmitThroughput", "ipThroughput.write");
		oldToNewCounterNameMap.put("ipTotalThroughput", "ipThroughput.total");

		oldToNewCounterNameMap.put("ipAccessed", "ipAccessed.total");

		oldToNewCounterNameMap.put("cpuUtilization", "cpuUtilization.total");
		oldToNewCounterNameMap.put("memoryUtilization", "memoryUtilization.total");
	}

	/**
	 * Builds and initializes the {@link #newCounterNameMap} map.
	 */
	private static void buildNewCounterNameMap() {
		// The inversion needs new names to be unique within a type. If two old names shared a new
		// name, the one kept would depend on HashMap iteration order.
		for (Map.Entry<PerformanceType, Map<String, String>> entry : oldCounterNameMap.entrySet()) {
			Map<String, String> oldToNewCounterNameMap = entry.getValue();
			Map<String, String> newToOldCounterNameMap = new HashMap<>(oldToNewCounterNameMap.size());

			for (Map.Entry<String, String> e : oldToNewCounterNameMap.entrySet()) {
				newToOldCounterNameMap.put(e.getValue(), e.getKey());
			}

			newCounterNameMap.put(entry.getKey(), newToOldCounterNameMap);
		}
	}
	
	/**
	 * Gets the old counter name for the specified performance type and counter name
	 * (in the new format).
	 * 
	 * @param newName
	 *            Counter name in the new format.
	 * @param type
	 *            Performance type of the counter name.
	 *            
	 * @return The old counter name that corresponds to the specified new name,
	 *         or <tt>null</tt> if it doesn't exist in the stored collection.
	 */
	public static String getOldCounterName(String newName, PerformanceType type) {
		// A null type, a type without a map, or an unknown name all yield null.
		Map<String, String> map = newCounterNameMap.get(type);
		return (map != null) ? map.get(newName) : null;
	}

}
