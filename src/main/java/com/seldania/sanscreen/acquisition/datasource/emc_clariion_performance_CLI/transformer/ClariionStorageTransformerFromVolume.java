/*
 * Binds the generic volume-to-storage transformer to the Clariion volume and storage sample types.
 * Its transform passes the volume samples, the storage samples and the key unchanged to the
 * superclass.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_performance_CLI.transformer;

import com.seldania.sanscreen.acquisition.datasource.emc_clariion_performance_CLI.samples.ClariionServerStorageSample;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_performance_CLI.samples.ClariionServerVolumeSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.StoragePerformanceTransformerFromVolume;

public class ClariionStorageTransformerFromVolume extends StoragePerformanceTransformerFromVolume<ClariionServerVolumeSample, ClariionServerStorageSample>
{
    @Override
    public void transform(ServerSampleSet<ClariionServerVolumeSample> volumeSamples, ServerSampleSet<ClariionServerStorageSample> storageSamples, String key)
    {
        super.transform(volumeSamples, storageSamples, key);
    }
}
