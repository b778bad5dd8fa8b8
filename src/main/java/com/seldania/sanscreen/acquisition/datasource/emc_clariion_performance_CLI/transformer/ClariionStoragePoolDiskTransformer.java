/*
 * Binds the generic storage-pool disk transformer to the Clariion disk and storage-pool disk
 * sample types. Its transform passes the disk samples, the map from pool key to disk IDs and the
 * pool sample set unchanged to the superclass.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_performance_CLI.transformer;

import com.seldania.sanscreen.acquisition.datasource.emc_clariion_performance_CLI.samples.ClariionServerDiskSample;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_performance_CLI.samples.ClariionServerStoragePoolDiskSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.StoragePoolDiskTransformer;

import java.util.Map;
import java.util.Set;

public class ClariionStoragePoolDiskTransformer extends StoragePoolDiskTransformer<ClariionServerDiskSample, ClariionServerStoragePoolDiskSample>
{
    /**
     * Adds no behavior; the call goes straight to the superclass.
     */
    @Override
    public void transform(ServerSampleSet<ClariionServerDiskSample> diskSampleSet, Map<String, Set<String>> storagePoolKeyToDiskIds, ServerSampleSet<ClariionServerStoragePoolDiskSample> storagePoolSamples) {
        super.transform(diskSampleSet, storagePoolKeyToDiskIds, storagePoolSamples);
    }
}
