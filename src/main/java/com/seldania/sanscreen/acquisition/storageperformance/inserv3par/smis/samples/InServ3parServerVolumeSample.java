/*
 * Subclass of ServerVolumeSample that adds no state or behavior; its constructor only forwards the
 * key.
 */
package com.seldania.sanscreen.acquisition.storageperformance.inserv3par.smis.samples;

import com.seldania.sanscreen.acquisition.performance.samples.server.ServerVolumeSample;

public class InServ3parServerVolumeSample extends ServerVolumeSample {

  public InServ3parServerVolumeSample(String key) {
    super(key);
  }
}
