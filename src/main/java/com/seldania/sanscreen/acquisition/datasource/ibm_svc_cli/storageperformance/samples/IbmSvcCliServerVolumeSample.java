/*
 * Adds an IBM SVC CLI server volume sample type that keeps all the behaviour of its base class.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.storageperformance.samples;

import com.seldania.sanscreen.acquisition.performance.samples.server.ServerVolumeSample;

public class IbmSvcCliServerVolumeSample extends ServerVolumeSample
{
    /**
     * Constructor.
     * 
     * @param key
     *            the sample key.
     */
    public IbmSvcCliServerVolumeSample(String key)
    {
        // The key goes to the base class exactly as given.
        super(key);
    }
}
