/*
 * Binds StoragePoolDiskTransformer to this family's disk and storage-pool-disk sample types, so
 * the generic transformation runs on these concrete sample classes. Its one override passes every
 * argument straight to the superclass.
 */
package com.seldania.sanscreen.acquisition.storageperformance.inserv3par.smis.transformer;

import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.StoragePoolDiskTransformer;
import com.seldania.sanscreen.acquisition.storageperformance.inserv3par.smis.samples.InServ3parServerDiskSample;
import com.seldania.sanscreen.acquisition.storageperformance.inserv3par.smis.samples.InServ3parServerStoragePoolDiskSample;

import java.util.Map;
import java.util.Set;

public class InServ3parStoragePoolDiskTransformer
    extends StoragePoolDiskTransformer<InServ3parServerDiskSample, InServ3parServerStoragePoolDiskSample> {

  @Override
  public void transform(ServerSampleSet<InServ3parServerDiskSample> diskSampleSet,
      Map<String, Set<String>> storagePoolKeyToDiskIds,
      ServerSampleSet<InServ3parServerStoragePoolDiskSample> storagePoolSamples) {
    // Delegates unchanged, so the result is exactly the inherited behavior; the pool-to-disk-ID
    // map and both sample sets are passed through as given.
    super.transform(diskSampleSet, storagePoolKeyToDiskIds, storagePoolSamples);
  }
}
