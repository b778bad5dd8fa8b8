/*
 * Translates between the short type strings used for performance data ("vm", "datastore",
 * "storagePoolDisk", …), the InputType performance constants, the ObjectType inventory constants
 * and the inventory data classes. toInputType(String) and toTypeStr(InputType) cover the same
 * fifteen pairs, so converting a string to an InputType and back returns the same string.
 * toObjectType goes from a string through its InputType, and toInputType(ObjectType) searches
 * InputType.values() for a matching object type. Every mapping method throws
 * IllegalArgumentException for a value it does not list.
 */
package com.soltevo.oci.performance;

import com.seldania.sanscreen.server.interfaces.data.inventory.Application;
import com.seldania.sanscreen.server.interfaces.data.inventory.Disk;
import com.seldania.sanscreen.server.interfaces.data.inventory.Host;
import com.seldania.sanscreen.server.interfaces.data.inventory.InternalVolume;
import com.seldania.sanscreen.server.interfaces.data.inventory.Port;
import com.seldania.sanscreen.server.interfaces.data.inventory.Qtree;
import com.seldania.sanscreen.server.interfaces.data.inventory.Storage;
import com.seldania.sanscreen.server.interfaces.data.inventory.StorageNode;
import com.seldania.sanscreen.server.interfaces.data.inventory.StoragePool;
import com.seldania.sanscreen.server.interfaces.data.inventory.StorageVirtualMachine;
import com.seldania.sanscreen.server.interfaces.data.inventory.Volume;
import com.seldania.sanscreen.server.interfaces.data.inventory.hostvirtualization.DataStore;
import com.seldania.sanscreen.server.interfaces.data.inventory.hostvirtualization.VirtualMachine;
import com.seldania.sanscreen.server.interfaces.data.inventory.hostvirtualization.VirtualMachineDisk;
import com.seldania.sanscreen.server.interfaces.data.inventory.nas.NasPerfPath;
import com.seldania.sanscreen.types.InputType;
import com.seldania.sanscreen.types.ObjectType;

public class InputTypeUtils {

    /**
     * Private constructor, since the class only has static methods.
     */
    private InputTypeUtils() {
    }

    /**
     * Switches on the exact, case-sensitive string, so "VM" or " vm" reach the default branch and
     * throw. Because Java's string switch calls hashCode on its argument, a null string throws
     * NullPointerException before any case is checked.
     */
    public static InputType toInputType(String type) {
        switch (type) {
            case "datastore":
                return InputType.DATASTORE_PERFORMANCE;
            case "disk":
                return InputType.DISK_PERFORMANCE;
            case "host":
                return InputType.HYPERVISOR_PERFORMANCE;
            case "internalVolume":
                return InputType.INTERNAL_VOLUME_PERFORMANCE;
            case "port":
                return InputType.PORT_PERFORMANCE;
            case "storage":
                return InputType.STORAGE_PERFORMANCE;
            case "storageNode":
                return InputType.STORAGE_NODE_PERFORMANCE;
            case "storagePoolDisk":
                // The string is "storagePoolDisk", not "storagePool", and toTypeStr maps back to
                // that same spelling.
                return InputType.STORAGE_POOL_PERFORMANCE;
            case "virtualDisk":
                return InputType.VIRTUAL_DISK_PERFORMANCE;
            case "vm":
                return InputType.VIRTUAL_MACHINE_PERFORMANCE;
            case "volume":
                return InputType.VOLUME_PERFORMANCE;
            case "nasPerfPath":
                return InputType.NAS_PERF_PATH_PERFORMANCE;
            case "application":
                return InputType.APPLICATION_PERFORMANCE;
            case "qtree":
                return InputType.QTREE_PERFORMANCE;
            case "storageVirtualMachine":
                return InputType.STORAGE_VIRTUAL_MACHINE_PERFORMANCE;
            default:
                throw new IllegalArgumentException(type);
        }
    }

    /**
     * Inverse of toInputType(String): each of the fifteen constants handled there gets back its
     * string here, for example VIRTUAL_MACHINE_PERFORMANCE gives "vm". Any other constant throws
     * with its enum name as the message.
     */
    public static String toTypeStr(InputType type) {
        if (type == InputType.DATASTORE_PERFORMANCE) {
            return "datastore";
        }
        if (type == InputType.DISK_PERFORMANCE) {
            return "disk";
        }
        if (type == InputType.HYPERVISOR_PERFORMANCE) {
            return "host";
        }
        if (type == InputType.INTERNAL_VOLUME_PERFORMANCE) {
            return "internalVolume";
        }
        if (type == InputType.PORT_PERFORMANCE) {
            return "port";
        }
        if (type == InputType.STORAGE_PERFORMANCE) {
            return "storage";
        }
        if (type == InputType.STORAGE_NODE_PERFORMANCE) {
            return "storageNode";
        }
        if (type == InputType.STORAGE_POOL_PERFORMANCE) {
            return "storagePoolDisk";
        }
        if (type == InputType.VIRTUAL_DISK_PERFORMANCE) {
            return "virtualDisk";
        }
        if (type == InputType.VIRTUAL_MACHINE_PERFORMANCE) {
            return "vm";
        }
        if (type == InputType.VOLUME_PERFORMANCE) {
            return "volume";
        }
        if (type == InputType.NAS_PERF_PATH_PERFORMANCE) {
            return "nasPerfPath";
        }
        if (type == InputType.APPLICATION_PERFORMANCE) {
            return "application";
        }
        if (type == InputType.QTREE_PERFORMANCE) {
            return "qtree";
        }
        if (type == InputType.STORAGE_VIRTUAL_MACHINE_PERFORMANCE) {
            return "storageVirtualMachine";
        }
        throw new IllegalArgumentException(type.name());
    }

    /**
     * Maps inventory object types to the same strings as the InputType overload, for example
     * HV_VIRTUAL_MACHINE gives "vm" and STORAGE_POOL gives "storagePoolDisk". It handles thirteen
     * types and has no branch for "nasPerfPath" or "qtree", so any object type not listed throws.
     */
    public static String toTypeStr(ObjectType type) {
        if (type == ObjectType.HV_DATA_STORE) {
            return "datastore";
        }
        if (type == ObjectType.DISK) {
            return "disk";
        }
        if (type == ObjectType.HOST) {
            return "host";
        }
        if (type == ObjectType.INTERNAL_VOLUME) {
            return "internalVolume";
        }
        if (type == ObjectType.PORT) {
            return "port";
        }
        if (type == ObjectType.STORAGE) {
            return "storage";
        }
        if (type == ObjectType.STORAGE_NODE) {
            return "storageNode";
        }
        if (type == ObjectType.STORAGE_POOL) {
            return "storagePoolDisk";
        }
        if (type == ObjectType.HV_VIRTUAL_DISK) {
            return "virtualDisk";
        }
        if (type == ObjectType.HV_VIRTUAL_MACHINE) {
            return "vm";
        }
        if (type == ObjectType.VOLUME) {
            return "volume";
        }
        if (type == ObjectType.APPLICATION) {
            return "application";
        }
        if (type == ObjectType.STORAGE_VIRTUAL_MACHINE) {
            return "storageVirtualMachine";
        }
        throw new IllegalArgumentException(type.name());
    }

    /**
     * Returns the inventory data class whose objects carry this performance type. The raw Class
     * return type means callers need their own cast. Any constant not listed throws with its enum
     * name.
     */
    public static Class getDataObjectClass(InputType type) {
        if (type == InputType.DATASTORE_PERFORMANCE) {
            return DataStore.class;
        }
        if (type == InputType.DISK_PERFORMANCE) {
            return Disk.class;
        }
        if (type == InputType.HYPERVISOR_PERFORMANCE) {
            return Host.class;
        }
        if (type == InputType.INTERNAL_VOLUME_PERFORMANCE) {
            return InternalVolume.class;
        }
        if (type == InputType.PORT_PERFORMANCE) {
            return Port.class;
        }
        if (type == InputType.STORAGE_PERFORMANCE) {
            return Storage.class;
        }
        if (type == InputType.STORAGE_NODE_PERFORMANCE) {
            return StorageNode.class;
        }
        if (type == InputType.STORAGE_POOL_PERFORMANCE) {
            return StoragePool.class;
        }
        if (type == InputType.VIRTUAL_DISK_PERFORMANCE) {
            // The virtual-disk performance type maps to VirtualMachineDisk.
            return VirtualMachineDisk.class;
        }
        if (type == InputType.VIRTUAL_MACHINE_PERFORMANCE) {
            return VirtualMachine.class;
        }
        if (type == InputType.VOLUME_PERFORMANCE) {
            return Volume.class;
        }
        if (type == InputType.NAS_PERF_PATH_PERFORMANCE) {
            return NasPerfPath.class;
        }
        if (type == InputType.APPLICATION_PERFORMANCE) {
            return Application.class;
        }
        if (type == InputType.QTREE_PERFORMANCE) {
            return Qtree.class;
        }
        if (type == InputType.STORAGE_VIRTUAL_MACHINE_PERFORMANCE) {
            return StorageVirtualMachine.class;
        }
        throw new IllegalArgumentException(type.name());
    }

    /**
     * Resolves in two steps, string to InputType and then to that constant's object type, so an
     * unknown string throws here as well.
     */
    public static ObjectType toObjectType(String type) {
        return toInputType(type).getObjectType();
    }

    /**
     * Linear scan in declaration order of InputType. If several constants report the same object
     * type, the first declared one is returned.
     */
    public static InputType toInputType(ObjectType objectType) {
        for (InputType inputType : InputType.values()) {
            if (objectType == inputType.getObjectType()) {
                return inputType;
            }
        }
        // Reached only when no InputType reports the given object type.
        throw new IllegalArgumentException("Unknown object type: " + objectType.toString());
    }
}
