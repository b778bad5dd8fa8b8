/*
 * EMC SMI-S storage node sample type; it only passes its key to ServerStorageNodeSample.
 */
package com.seldania.sanscreen.acquisition.storageperformance.emc.smis.samples;

import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStorageNodeSample;

public class EmcSmisServerStorageNodeSample extends ServerStorageNodeSample {

    public EmcSmisServerStorageNodeSample(String key) {
        super(key);
    }
}
