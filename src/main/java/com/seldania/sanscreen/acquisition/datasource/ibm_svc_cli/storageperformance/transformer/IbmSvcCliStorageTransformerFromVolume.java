/*
 * Binds the generic volume-to-storage performance transformer to the IBM SVC CLI volume and
 * storage sample types, with no behaviour beyond the base class.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.storageperformance.transformer;

import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.storageperformance.samples.IbmSvcCliServerStorageSample;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.storageperformance.samples.IbmSvcCliServerVolumeSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.StoragePerformanceTransformerFromVolume;

public class IbmSvcCliStorageTransformerFromVolume extends
                                StoragePerformanceTransformerFromVolume<IbmSvcCliServerVolumeSample, IbmSvcCliServerStorageSample>{
    @Override
    public void transform(ServerSampleSet<IbmSvcCliServerVolumeSample> volumeSamples,
            ServerSampleSet<IbmSvcCliServerStorageSample> storageSamples, String key)
    {
        // Delegates unchanged, key included, so this call behaves exactly like the base transform
        // for these sample types.
        super.transform(volumeSamples, storageSamples, key);
    }
}
