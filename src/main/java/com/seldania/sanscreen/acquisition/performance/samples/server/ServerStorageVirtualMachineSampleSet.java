/*
 * Groups storage virtual machine samples for one device: the constructor passes the device key to
 * ServerSampleSet, together with a shared metadata object that pairs
 * ElementType.STORAGE_VIRTUAL_MACHINE with ServerStorageVirtualMachineSample.
 */
package com.seldania.sanscreen.acquisition.performance.samples.server;

import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.SampleMetadata;
import com.seldania.sanscreen.acquisition.schema.DeviceKey;

public class ServerStorageVirtualMachineSampleSet extends ServerSampleSet<ServerStorageVirtualMachineSample> {

    private static final long serialVersionUID = 1L;

    /**
     * Built once as a static final value and shared by every set of this type.
     */
    public static final SampleMetadata<ServerStorageVirtualMachineSample> SERVER_STORAGE_VIRTUAL_MACHINE_SAMPLE_METADATA =
        new SampleMetadata<>(ElementType.STORAGE_VIRTUAL_MACHINE, ServerStorageVirtualMachineSample.class);

    public ServerStorageVirtualMachineSampleSet(final DeviceKey key) {
        super(key, SERVER_STORAGE_VIRTUAL_MACHINE_SAMPLE_METADATA);
    }

}
