/*
 * Clariion-specific volume sample type that adds nothing beyond passing its key to
 * ServerVolumeSample.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_performance_CLI.samples;

import com.seldania.sanscreen.acquisition.performance.samples.server.ServerVolumeSample;

public class ClariionServerVolumeSample extends ServerVolumeSample
{
    public ClariionServerVolumeSample(String key) {
        super(key);
    }
}
