/*
 * Takes one snapshot of CPU load and heap use from the platform MXBeans into an insertion-ordered
 * map, so the keys keep the order in which they are put.
 */
package com.soltevo.oci.profiler;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Samples the JVM's CPU load and heap use.
 */
public class CpuMemorySampler implements Sampler {

    @Override
    public Map<String, Object> sample() {
        Map<String, Object> data = new LinkedHashMap<>();
        java.lang.management.OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
        // Process CPU load exists only on the com.sun.management subinterface, so on a JVM without
        // it the key is left out rather than set to a value.
        if (os instanceof com.sun.management.OperatingSystemMXBean) {
            data.put("Process CPU Load", ((com.sun.management.OperatingSystemMXBean) os).getProcessCpuLoad());
        }
        // The JDK returns a negative value here when no load average is available.
        data.put("System Load Average", os.getSystemLoadAverage());
        MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
        data.put("Heap Used", heap.getUsed());
        // The JDK gives -1 for the heap maximum when it is undefined.
        data.put("Heap Max", heap.getMax());
        return data;
    }
}
