package com.seldania.sanscreen.acquisition.performance.samples.server;

import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.SampleMetadata;
import com.seldania.sanscreen.acquisition.schema.DeviceKey;

/**
 * Performance samples for a server's Hypervisor element.
 *
 */
public class ServerHypervisorSampleSet extends ServerSampleSet<ServerHypervisorSample> {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The element metadata for an ServerHypervisorSampleSet.
	 */
	public static final SampleMetadata<ServerHypervisorSample> SERVER_HYPERVISOR_SAMPLE_METADATA =
			new SampleMetadata<ServerHypervisorSample>(ElementType.HYPERVISOR, ServerHypervisorSample.class);

	/**
	 * Constructor.
	 * @param key the device key
	 */
	public ServerHypervisorSampleSet(DeviceKey key) {
		// Every set of this type shares one static metadata instance, which pairs
		// ElementType.HYPERVISOR with ServerHypervisorSample.
		super(key, SERVER_HYPERVISOR_SAMPLE_METADATA);
	}

}
