/*
 * Clariion-specific storage pool disk sample type that adds nothing beyond passing its key to
 * ServerStoragePoolDiskSample.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_performance_CLI.samples;

import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStoragePoolDiskSample;

public class ClariionServerStoragePoolDiskSample extends ServerStoragePoolDiskSample
{
    public ClariionServerStoragePoolDiskSample(String key) {
        super(key);
    }
}
