/*
 * Clariion-specific storage sample type that adds nothing beyond passing its key to
 * ServerStorageSample.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_performance_CLI.samples;

import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStorageSample;

public class ClariionServerStorageSample  extends ServerStorageSample
{
    public ClariionServerStorageSample(String key) {
        super(key);
    }
}
