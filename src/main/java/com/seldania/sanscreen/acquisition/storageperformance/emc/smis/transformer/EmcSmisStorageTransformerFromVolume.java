/*
 * Rolls EMC SMI-S volume samples up into the storage-level sample through the parent transformer,
 * then adds a cache-utilization figure. The utilization is the storage sample's write-pending
 * value taken as a percentage of the array cache size given at construction.
 */
package com.seldania.sanscreen.acquisition.storageperformance.emc.smis.transformer;

import com.seldania.sanscreen.acquisition.performance.PerformanceUtils;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.StoragePerformanceTransformerFromVolume;
import com.seldania.sanscreen.acquisition.storageperformance.emc.smis.samples.EmcSmisServerStorageSample;
import com.seldania.sanscreen.acquisition.storageperformance.emc.smis.samples.EmcSmisServerVolumeSample;
import com.seldania.util.Capacity;

@Deprecated
public class EmcSmisStorageTransformerFromVolume extends StoragePerformanceTransformerFromVolume<EmcSmisServerVolumeSample, EmcSmisServerStorageSample> {
    
    private final Storage.StorageKey storageKey;
    /**
     * Cache capacity of the array, read in 1024-based kilobytes to match the write-pending value
     * it is compared with.
     */
    private final Capacity cacheSize;

    public EmcSmisStorageTransformerFromVolume(Storage.StorageKey storageKey, Capacity cacheSize) {
        this.storageKey = storageKey;
        this.cacheSize = cacheSize;
    }

    @Override
    public void transform(ServerSampleSet<EmcSmisServerVolumeSample> volumeSamples, ServerSampleSet<EmcSmisServerStorageSample> storageSamples, String key) {
        super.transform(volumeSamples, storageSamples, key);
        // The parent runs first even for null or empty input; utilization is only added when there
        // were volume samples to aggregate.
        if (volumeSamples == null || volumeSamples.isEmpty()) {
            return;
        }
        // Looks up the storage sample under the string form of the configured storage key, the
        // sample that receives utilization.
        final EmcSmisServerStorageSample emcSmisServerStorageSample = storageSamples.getCreateSample(storageKey.toString());
        final Double writePendingInKB = emcSmisServerStorageSample.getWritePending();
        // With 512 KB pending and a 1,024 KB cache, the ratio is 50 percent.
        final double cacheSizeInKB = this.cacheSize.value(Capacity.Unit.KB_1024);
        emcSmisServerStorageSample.setCacheUtilization(PerformanceUtils.percentRatio(writePendingInKB, cacheSizeInKB));
    }

}
