/*
 * Server port sample type produced for Cisco ports, keyed by port and adding nothing to its base.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco;

import com.seldania.sanscreen.acquisition.performance.samples.server.ServerPortSample;

public class CiscoServerPortSample extends ServerPortSample {

    public CiscoServerPortSample(String portKey) {
        super(portKey);
    }

}
