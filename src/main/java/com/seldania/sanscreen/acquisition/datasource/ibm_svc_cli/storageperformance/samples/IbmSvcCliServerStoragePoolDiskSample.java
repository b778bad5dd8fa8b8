package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.storageperformance.samples;

import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStoragePoolDiskSample;

/**
 * This class represents a server storage pool disk sample.
 */
public class IbmSvcCliServerStoragePoolDiskSample extends ServerStoragePoolDiskSample
{
    /**
     * Constructor.
     * 
     * @param key
     *            the sample key.
     */
    public IbmSvcCliServerStoragePoolDiskSample(String key)
    {
        // All key handling stays in the base sample; this subclass only fixes the type.
        super(key);
    }
}
