/*
 * Binds the generic storage-pool-disk transformer to the EMC SMI-S disk and pool-disk sample
 * types. Disk samples are grouped into pool samples through the map from pool key to the set of
 * disk ids, all of which is done by the parent class.
 */
package com.seldania.sanscreen.acquisition.storageperformance.emc.smis.transformer;

import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.StoragePoolDiskTransformer;
import com.seldania.sanscreen.acquisition.storageperformance.emc.smis.samples.EmcSmisServerDiskSample;
import com.seldania.sanscreen.acquisition.storageperformance.emc.smis.samples.EmcSmisServerStoragePoolDiskSample;

import java.util.Map;
import java.util.Set;

public class EmcSmisStoragePoolDiskTransformer extends StoragePoolDiskTransformer<EmcSmisServerDiskSample,EmcSmisServerStoragePoolDiskSample> {

    /**
     * Only delegates to the parent; the override fixes the generic parameter types in the
     * signature.
     */
    @Override
    public void transform(ServerSampleSet<EmcSmisServerDiskSample> diskSampleSet,
            Map<String, Set<String>> storagePoolKeyToDiskIds,
            ServerSampleSet<EmcSmisServerStoragePoolDiskSample> storagePoolSamples) {
        super.transform(diskSampleSet, storagePoolKeyToDiskIds, storagePoolSamples);
    }
}
