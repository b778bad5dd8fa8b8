/*
 * Links one virtual machine to one virtual disk as an HV_VirtualMachineToDisk node under a
 * VirtualizationRoot, holding only the two keys and not the objects. The pair of keys forms this
 * node's own key, which orders by machine and then by disk. marshallAttributes writes the combined
 * OID followed by each side's OID string, so both keys must be non-null by then.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

/**
 * This is a simple non-containment relationship between a virtual machine and a virtual disk.
 */
public class VirtualMachineToDisk extends XMLNode<VirtualizationRoot> {
    private final VirtualMachine.VirtualMachineKey virtualMachineKey;
    private final VirtualDisk.VirtualDiskKey virtualDiskKey;
    private final VirtualMachineToDiskKey key;

    /**
     * Identity of a link: it is equal to another link only when both the machine key and the disk
     * key match.
     */
    public static final class VirtualMachineToDiskKey implements Key<VirtualMachineToDiskKey> {
        private final VirtualMachine.VirtualMachineKey virtualMachineKey;
        private final VirtualDisk.VirtualDiskKey virtualDiskKey;

        public VirtualMachineToDiskKey(VirtualMachine.VirtualMachineKey virtualMachineKey,
                VirtualDisk.VirtualDiskKey virtualDiskKey) {
            this.virtualMachineKey = virtualMachineKey;
            this.virtualDiskKey = virtualDiskKey;
        }

        @Override
        public int compareTo(VirtualMachineToDiskKey o) {
            // Compares machine keys first and disk keys only on a tie; both keys must be non-null
            // here.
            int i = getVirtualMachineKey().compareTo(o.getVirtualMachineKey());
            if (i != 0) {
                return i;
            }
            return getVirtualDiskKey().compareTo(o.getVirtualDiskKey());
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            VirtualMachineToDiskKey that = (VirtualMachineToDiskKey) o;

            // Null keys are accepted here and count as equal to each other, even though compareTo
            // and toString need non-null keys.
            if (virtualDiskKey != null ? !virtualDiskKey.equals(that.virtualDiskKey) : that.virtualDiskKey != null) {
                return false;
            }
            if (virtualMachineKey != null ? !virtualMachineKey.equals(that.virtualMachineKey)
                    : that.virtualMachineKey != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Computed as 29 * machineHash + diskHash, with 0 for a null key, to match equals.
            int result = virtualMachineKey != null ? virtualMachineKey.hashCode() : 0;
            result = 29 * result + (virtualDiskKey != null ? virtualDiskKey.hashCode() : 0);
            return result;
        }

        public VirtualMachine.VirtualMachineKey getVirtualMachineKey() {
            return virtualMachineKey;
        }

        public VirtualDisk.VirtualDiskKey getVirtualDiskKey() {
            return virtualDiskKey;
        }

        @Override
        public String toString() {
            // Joins the two key strings with a colon, e.g. machine "vm-5" and disk "disk-7:vc"
            // give "vm-5:disk-7:vc".
            return virtualMachineKey.toString() + ":" + virtualDiskKey.toString();
        }

    }

    /**
     * Neither key is checked; a null key fails only later, in toString or compareTo.
     */
    VirtualMachineToDisk(VirtualizationRoot parent, VirtualMachine.VirtualMachineKey virtualMachineKey,
            VirtualDisk.VirtualDiskKey virtualDiskKey) {
        super(parent, "HV_VirtualMachineToDisk");
        this.virtualMachineKey = virtualMachineKey;
        this.virtualDiskKey = virtualDiskKey;
        key = new VirtualMachineToDiskKey(virtualMachineKey, virtualDiskKey);
    }

    @Override
    public VirtualMachineToDiskKey getKey() {
        return key;
    }

    public VirtualMachine.VirtualMachineKey getVirtualMachineKey() {
        return virtualMachineKey;
    }

    public VirtualDisk.VirtualDiskKey getVirtualDiskKey() {
        return virtualDiskKey;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);
        addAttribute(writer, "OID", getKey().toString());
        // Each side is written as its own key string, so it matches the OID that VirtualMachine
        // and VirtualDisk write for themselves.
        addAttribute(writer, "VirtualMachine_OID", virtualMachineKey.toString());
        addAttribute(writer, "VirtualDisk_OID", virtualDiskKey.toString());
    }

}
