/*
 * Subclass of ServerStorageNodeSample that adds no state or behavior; its constructor only
 * forwards the key.
 */
package com.seldania.sanscreen.acquisition.storageperformance.inserv3par.smis.samples;

import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStorageNodeSample;

public class InServ3parServerStorageNodeSample extends ServerStorageNodeSample {

  public InServ3parServerStorageNodeSample(String key) {
    super(key);
  }
}
