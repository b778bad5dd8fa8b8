/*
 * Binds the generic storage pool disk transformer to the IBM SVC CLI disk and pool disk sample
 * types, adding no logic of its own.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.storageperformance.transformer;

import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.storageperformance.samples.IbmSvcCliServerDiskSample;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.storageperformance.samples.IbmSvcCliServerStoragePoolDiskSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.StoragePoolDiskTransformer;

import java.util.Map;
import java.util.Set;

/**
 * This class represents the transformer of storage pool disk performance.
 */
public class IbmSvcCliStoragePoolDiskTransformer
    extends StoragePoolDiskTransformer<IbmSvcCliServerDiskSample, IbmSvcCliServerStoragePoolDiskSample>
{
    @Override
    public void transform(ServerSampleSet<IbmSvcCliServerDiskSample> diskSampleSet,
            Map<String, Set<String>> storagePoolKeyToDiskIds,
            ServerSampleSet<IbmSvcCliServerStoragePoolDiskSample> storagePoolSamples)
    {
        // All three arguments pass unchanged to the base implementation; since nothing is
        // returned, the result is only what the base transform does with the disk samples, the
        // pool-key-to-disk-ids map and the pool sample set.
        super.transform(diskSampleSet, storagePoolKeyToDiskIds, storagePoolSamples);
    }
}
