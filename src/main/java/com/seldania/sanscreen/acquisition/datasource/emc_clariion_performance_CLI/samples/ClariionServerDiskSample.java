/*
 * Clariion-specific disk sample type that adds nothing beyond passing its key to ServerDiskSample.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_performance_CLI.samples;

import com.seldania.sanscreen.acquisition.performance.samples.server.ServerDiskSample;

public class ClariionServerDiskSample extends ServerDiskSample
{
    public ClariionServerDiskSample(String key) {
        super(key);
    }
}
