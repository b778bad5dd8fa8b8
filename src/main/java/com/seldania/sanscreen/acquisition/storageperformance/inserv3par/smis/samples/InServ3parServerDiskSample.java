/*
 * Subclass of ServerDiskSample that adds no state or behavior; it only passes the key upward.
 */
package com.seldania.sanscreen.acquisition.storageperformance.inserv3par.smis.samples;

import com.seldania.sanscreen.acquisition.performance.samples.server.ServerDiskSample;

public class InServ3parServerDiskSample extends ServerDiskSample {

  public InServ3parServerDiskSample(String key) {
    super(key);
  }
}
