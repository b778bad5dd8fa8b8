/*
 * Reports the usable and total bytes of the partition that holds a path, which is given once at
 * construction.
 */
package com.soltevo.oci.profiler;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Samples the free and total size, in bytes, of the partition that holds a path.
 */
public class DiskPartitionSizeSampler implements Sampler {
    private final File path;

    public DiskPartitionSizeSampler(String path) {
        this.path = new File(path);
    }

    @Override
    public Map<String, Object> sample() {
        Map<String, Object> data = new LinkedHashMap<>();
        // File returns 0 when the path names no partition, so a wrong path gives zero sizes
        // instead of an error.
        data.put("Free Partition Size", path.getUsableSpace());
        data.put("Total Partition Size", path.getTotalSpace());
        return data;
    }
}
