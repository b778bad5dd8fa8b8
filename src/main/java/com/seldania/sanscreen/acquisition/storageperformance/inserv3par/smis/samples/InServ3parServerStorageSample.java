/*
 * Subclass of ServerStorageSample that adds no state or behavior; its constructor only forwards
 * the key.
 */
package com.seldania.sanscreen.acquisition.storageperformance.inserv3par.smis.samples;

import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStorageSample;

public class InServ3parServerStorageSample extends ServerStorageSample {

  public InServ3parServerStorageSample(String key) {
    super(key);
  }
}
