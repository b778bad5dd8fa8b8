package com.seldania.sanscreen.acquisition.performance.samples.server;

import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.SampleMetadata;
import com.seldania.sanscreen.acquisition.schema.DeviceKey;

/**
 * Performance samples for a server's DataStore element.
 *
 */
public class ServerDataStoreSampleSet extends ServerSampleSet<ServerDataStoreSample> {

	private static final long serialVersionUID = 1L;

	/**
	 * The element metadata for an ServerDataStoreSampleSet.
	 */
	public static final SampleMetadata<ServerDataStoreSample> SERVER_DATASTORE_SAMPLE_METADATA =
			new SampleMetadata<ServerDataStoreSample>(ElementType.DATASTORE, ServerDataStoreSample.class);

	/**
	 * Constructor.
	 * @param key the device key
	 */
	public ServerDataStoreSampleSet(DeviceKey key) {
		// Every set of this type shares one static metadata instance, which pairs
		// ElementType.DATASTORE with ServerDataStoreSample.
		super(key, SERVER_DATASTORE_SAMPLE_METADATA);
	}
	
}
