/*
 * Derived per-port sample produced by BrocadeRawPortSampleTransform; its setters all come from
 * ServerPortSample.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade_snmp;

import com.seldania.sanscreen.acquisition.performance.samples.server.ServerPortSample;

public class BrocadeServerPortSample extends ServerPortSample {

	public BrocadeServerPortSample( final String portKey ) {
		super( portKey );
	}
}
