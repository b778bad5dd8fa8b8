/*
 * Binds StoragePerformanceTransformerFromVolume to this family's volume and storage sample types,
 * so the generic volume-to-storage transformation runs on these concrete classes. Its one override
 * forwards every argument to the superclass.
 */
package com.seldania.sanscreen.acquisition.storageperformance.inserv3par.smis.transformer;

import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.StoragePerformanceTransformerFromVolume;
import com.seldania.sanscreen.acquisition.storageperformance.inserv3par.smis.samples.InServ3parServerStorageSample;
import com.seldania.sanscreen.acquisition.storageperformance.inserv3par.smis.samples.InServ3parServerVolumeSample;

public class InServ3parStorageTransformerFromVolume
    extends StoragePerformanceTransformerFromVolume<InServ3parServerVolumeSample, InServ3parServerStorageSample> {

  @Override
  public void transform(ServerSampleSet<InServ3parServerVolumeSample> volumeSamples,
      ServerSampleSet<InServ3parServerStorageSample> storageSamples, String key) {
    // Delegates unchanged, so the storage samples for the given key come entirely from the
    // inherited logic.
    super.transform(volumeSamples, storageSamples, key);
  }
}
