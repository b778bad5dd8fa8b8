package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.storageperformance.samples;

import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStorageSample;

/**
 * This class represents a server storage sample.
 */
public class IbmSvcCliServerStorageSample extends ServerStorageSample
{
    /**
     * Constructor.
     * 
     * @param key
     *            the sample key.
     */
    public IbmSvcCliServerStorageSample(String key)
    {
        // All key handling stays in the base sample; this subclass only fixes the type.
        super(key);
    }
}
