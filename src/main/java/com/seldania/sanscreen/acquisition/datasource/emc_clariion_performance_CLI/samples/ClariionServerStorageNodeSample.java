/*
 * Clariion-specific storage node sample type that adds nothing beyond passing its key to
 * ServerStorageNodeSample.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_performance_CLI.samples;

import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStorageNodeSample;

public class ClariionServerStorageNodeSample extends ServerStorageNodeSample
{
    public ClariionServerStorageNodeSample(String key) {
        super(key);
    }
}
