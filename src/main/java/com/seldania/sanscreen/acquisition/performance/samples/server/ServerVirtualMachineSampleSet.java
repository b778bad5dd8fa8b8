/*
 * Groups virtual machine samples under one device key. A single shared metadata object ties every
 * set to the VIRTUAL_MACHINE element type and the ServerVirtualMachineSample class.
 */
package com.seldania.sanscreen.acquisition.performance.samples.server;

import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.SampleMetadata;
import com.seldania.sanscreen.acquisition.schema.DeviceKey;

public class ServerVirtualMachineSampleSet extends ServerSampleSet<ServerVirtualMachineSample> {

    private static final long                        serialVersionUID                       = 1L;

    /**
     * Shared by all sets. Its element type must agree with
     * ServerVirtualMachineSample.ELEMENT_TYPE.
     */
    public static final SampleMetadata<ServerVirtualMachineSample> SERVER_VIRTUAL_MACHINE_SAMPLE_METADATA = new SampleMetadata<ServerVirtualMachineSample>(
            ElementType.VIRTUAL_MACHINE, ServerVirtualMachineSample.class);

    public ServerVirtualMachineSampleSet(
            DeviceKey key) {
        super(key, SERVER_VIRTUAL_MACHINE_SAMPLE_METADATA);
    }

}
