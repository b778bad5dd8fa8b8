package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.storageperformance.samples;

import com.seldania.sanscreen.acquisition.performance.samples.server.ServerDiskSample;

/**
 * This class represents a server disk sample.
 */
public class IbmSvcCliServerDiskSample extends ServerDiskSample
{
    /**
     * Constructor.
     * 
     * @param key
     *            the sample key.
     */
    public IbmSvcCliServerDiskSample(String key)
    {
        // All key handling stays in the base sample; this subclass only fixes the type.
        super(key);
    }
}
