/*
 * EMC SMI-S storage pool disk sample type; it only passes its key to ServerStoragePoolDiskSample
 * unchanged.
 */
package com.seldania.sanscreen.acquisition.storageperformance.emc.smis.samples;

import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStoragePoolDiskSample;

public class EmcSmisServerStoragePoolDiskSample extends ServerStoragePoolDiskSample {

    public EmcSmisServerStoragePoolDiskSample(String key) {
        super(key);
    }

}
