/*
 * Subclass of ServerStoragePoolDiskSample that adds no state or behavior; its constructor only
 * forwards the key.
 */
package com.seldania.sanscreen.acquisition.storageperformance.inserv3par.smis.samples;

import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStoragePoolDiskSample;

public class InServ3parServerStoragePoolDiskSample extends ServerStoragePoolDiskSample {

  public InServ3parServerStoragePoolDiskSample(String key) {
    super(key);
  }
}
