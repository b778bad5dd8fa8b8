/*
 * Map of StorageVirtualMachine nodes under one Storage, keyed by storage key plus UUID.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class StorageVirtualMachines
        extends NodeMap<Storage, StorageVirtualMachine.StorageVirtualMachineKey, StorageVirtualMachine> {

    StorageVirtualMachines(Storage parent) {
        super(parent);
    }
}
