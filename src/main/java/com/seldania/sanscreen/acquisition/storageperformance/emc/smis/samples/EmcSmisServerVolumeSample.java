/*
 * EMC SMI-S volume sample type; it only passes its key to ServerVolumeSample.
 */
package com.seldania.sanscreen.acquisition.storageperformance.emc.smis.samples;

import com.seldania.sanscreen.acquisition.performance.samples.server.ServerVolumeSample;

public class EmcSmisServerVolumeSample extends ServerVolumeSample
{
    public EmcSmisServerVolumeSample(String key) {
        super(key);
    }
}
