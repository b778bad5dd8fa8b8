/*
 * A NodeMap of machine-to-disk links under a VirtualizationRoot, keyed by VirtualMachineToDiskKey.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class VirtualMachineToDisks extends
        NodeMap<VirtualizationRoot, VirtualMachineToDisk.VirtualMachineToDiskKey, VirtualMachineToDisk> {
    VirtualMachineToDisks(VirtualizationRoot parent) {
        super(parent);
    }
}
