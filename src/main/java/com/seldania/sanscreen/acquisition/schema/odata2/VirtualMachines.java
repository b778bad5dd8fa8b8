/*
 * A NodeMap of VirtualMachine nodes under a VirtualizationRoot, keyed by VirtualMachineKey.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class VirtualMachines extends NodeMap<VirtualizationRoot, VirtualMachine.VirtualMachineKey, VirtualMachine> {
    protected VirtualMachines(VirtualizationRoot parent) {
        super(parent);
    }
}
