/*
 * EMC SMI-S disk sample type; it adds nothing to ServerDiskSample beyond passing the key up.
 */
package com.seldania.sanscreen.acquisition.storageperformance.emc.smis.samples;

import com.seldania.sanscreen.acquisition.performance.samples.server.ServerDiskSample;

public class EmcSmisServerDiskSample extends ServerDiskSample {

    public EmcSmisServerDiskSample(String key) {
        super(key);
    }
    
}
