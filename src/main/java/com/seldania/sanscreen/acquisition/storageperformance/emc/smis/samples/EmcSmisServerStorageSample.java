/*
 * EMC SMI-S storage sample type; it only passes its key to ServerStorageSample unchanged.
 */
package com.seldania.sanscreen.acquisition.storageperformance.emc.smis.samples;

import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStorageSample;

public class EmcSmisServerStorageSample extends ServerStorageSample {

    public EmcSmisServerStorageSample(String key) {
        super(key);
    }

}
