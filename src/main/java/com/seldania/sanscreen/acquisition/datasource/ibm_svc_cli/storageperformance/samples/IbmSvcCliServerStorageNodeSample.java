package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.storageperformance.samples;

import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStorageNodeSample;

/**
 * This class represents a server storage node sample.
 */
public class IbmSvcCliServerStorageNodeSample extends ServerStorageNodeSample
{
    /**
     * Constructor.
     * 
     * @param key
     *            the sample key.
     */
    public IbmSvcCliServerStorageNodeSample(String key)
    {
        // All key handling stays in the base sample; this subclass only fixes the type.
        super(key);
    }
}
