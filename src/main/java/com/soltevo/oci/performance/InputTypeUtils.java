/*
 * Translates between short sample type strings and the matching input type constants, in both
 * directions. Both methods hold the same fifteen pairs, so adding a type means updating both, or a
 * round trip through the other one throws.
 */
package com.soltevo.oci.performance;

import com.seldania.sanscreen.types.InputType;

@Deprecated
public class InputTypeUtils {

    private InputTypeUtils() {}

    public static InputType toInputType(String type) {
        // Matching is exact and case-sensitive. An unknown string throws IllegalArgumentException
        // carrying that string, and a null string throws NullPointerException from the switch.
        switch (type) {
            case "datastore": return InputType.DATASTORE_PERFORMANCE;
            case "disk": return InputType.DISK_PERFORMANCE;
            case "host": return InputType.HYPERVISOR_PERFORMANCE;
            case "internalVolume": return InputType.INTERNAL_VOLUME_PERFORMANCE;
            case "port": return InputType.PORT_PERFORMANCE;
            case "storage": return InputType.STORAGE_PERFORMANCE;
            case "storageNode": return InputType.STORAGE_NODE_PERFORMANCE;
            case "storagePoolDisk": return InputType.STORAGE_POOL_PERFORMANCE;
            case "virtualDisk": return InputType.VIRTUAL_DISK_PERFORMANCE;
            case "vm": return InputType.VIRTUAL_MACHINE_PERFORMANCE;
            case "volume": return InputType.VOLUME_PERFORMANCE;
            case "nasPerfPath": return InputType.NAS_PERF_PATH_PERFORMANCE;
            case "application": return InputType.APPLICATION_PERFORMANCE;
            case "qtree": return InputType.QTREE_PERFORMANCE;
            case "storageVirtualMachine": return InputType.STORAGE_VIRTUAL_MACHINE_PERFORMANCE;
            default: throw new IllegalArgumentException(type); 
        }
    }

    public static String toTypeStr(InputType type) {
        // Constants are compared by identity. A constant outside the list throws
        // IllegalArgumentException with its name, and null throws NullPointerException when name()
        // is called.
        if (type == InputType.DATASTORE_PERFORMANCE) return "datastore";
        if (type == InputType.DISK_PERFORMANCE) return "disk";
        if (type == InputType.HYPERVISOR_PERFORMANCE) return "host";
        if (type == InputType.INTERNAL_VOLUME_PERFORMANCE) return "internalVolume";
        if (type == InputType.PORT_PERFORMANCE) return "port";
        if (type == InputType.STORAGE_PERFORMANCE) return "storage";
        if (type == InputType.STORAGE_NODE_PERFORMANCE) return "storageNode";
        if (type == InputType.STORAGE_POOL_PERFORMANCE) return "storagePoolDisk";
        if (type == InputType.VIRTUAL_DISK_PERFORMANCE) return "virtualDisk";
        if (type == InputType.VIRTUAL_MACHINE_PERFORMANCE) return "vm";
        if (type == InputType.VOLUME_PERFORMANCE) return "volume";
        if (type == InputType.NAS_PERF_PATH_PERFORMANCE) return "nasPerfPath";
        if (type == InputType.APPLICATION_PERFORMANCE) return "application";
        if (type == InputType.QTREE_PERFORMANCE) return "qtree";
        if (type == InputType.STORAGE_VIRTUAL_MACHINE_PERFORMANCE) return "storageVirtualMachine";
        throw new IllegalArgumentException(type.name());
    }

}
