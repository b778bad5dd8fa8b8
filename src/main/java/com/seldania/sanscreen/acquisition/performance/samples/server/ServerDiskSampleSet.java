package com.seldania.sanscreen.acquisition.performance.samples.server;

import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.SampleMetadata;
import com.seldania.sanscreen.acquisition.schema.DeviceKey;

/**
 * Performance samples for a server's Disk element.
 *
 */
public class ServerDiskSampleSet extends ServerSampleSet<ServerDiskSample> {
	
	private static final long serialVersionUID = 1L;

	/**
	 * The element metadata for ServerDiskSampleSet instances.
	 */
	public static final SampleMetadata<ServerDiskSample> SERVER_DISK_SAMPLE_METADATA =
			new SampleMetadata<ServerDiskSample>(ElementType.DISK, ServerDiskSample.class);

	/**
	 * Constructor.
	 * @param key the device key
	 */
	public ServerDiskSampleSet(DeviceKey key) {
		// Every set of this type shares one static metadata instance, which pairs ElementType.DISK
		// with ServerDiskSample.
		super(key, SERVER_DISK_SAMPLE_METADATA);
	}

}
