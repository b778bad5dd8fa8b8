/*
 * Validates a simulated virtualization root and throws IntegrityException on the first rule it
 * breaks. checkIntegrity first requires a device key. It then checks that no data store reports
 * more used capacity than its total capacity. Finally it compares summed disk usage against the
 * owners of those disks: for each machine reached through the machine-to-disk links, the sum may
 * not exceed the machine's own used capacity while it is powered on, and for each data store an
 * excess is only logged as a warning.
 */
package com.seldania.sanscreen.acquisition.simulation.integrity;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema.odata2.DataStore;
import com.seldania.sanscreen.acquisition.schema.odata2.VirtualDisk;
import com.seldania.sanscreen.acquisition.schema.odata2.VirtualMachine;
import com.seldania.sanscreen.acquisition.schema.odata2.VirtualMachineToDisk;
import com.seldania.sanscreen.acquisition.schema.odata2.VirtualMachineToDisks;
import com.seldania.sanscreen.acquisition.schema.odata2.VirtualizationRoot;
import com.seldania.util.Capacity;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Integrity check for simulation
 */
class VirtualizationRootIntegrityCheck implements IntegrityCheck<VirtualizationRoot> {

    /**
     * Used only for the data store warning; an excess on a virtual machine throws instead.
     */
    private static final Logger logger = Logger.getLogger(VirtualizationRootIntegrityCheck.class);


    @Override
    public void checkIntegrity(VirtualizationRoot root) throws IntegrityException {
        // Checked first, so a root without a device key fails before any capacity is read.
        if (root.getDeviceKey() == null) {
            throw new IntegrityException("Device key required on virtualization root");
        }
        checkDataStoreCapacity(root);
        checkUsedCapacity(root);
    }

    private void checkDataStoreCapacity(VirtualizationRoot root) throws IntegrityException {
        for (DataStore ds : root.getDataStores().values()) {
            // Stores with no used capacity are skipped, and equal values pass; a store of 10 GB
            // capacity reporting 12 GB used fails with the store's name.
            if (null != ds.getUsedCapacity() && ds.getCapacity().compareTo(ds.getUsedCapacity()) < 0) {
                throw new IntegrityException("DataStore " + ds.getName() + " used capacity can not be greater than the capacity");
            }
        }
    }

    private void checkUsedCapacity(VirtualizationRoot root) throws IntegrityException {
        // All sums are in bytes. The data store maps are filled from the disk list itself, while
        // the machine maps are filled from the machine-to-disk links, so a disk linked to no
        // machine still counts toward its store.
        Map<DataStore.DataStoreKey, Long> dataStoreUsedCapacity = new HashMap<>();
        Map<DataStore.DataStoreKey, Long> dataStoreUsedCapacityByVirtualDisk = new HashMap<>();
        Map<VirtualMachine.VirtualMachineKey, Long> virtualMachineUsedCapacity = new HashMap<>();
        Map<VirtualMachine.VirtualMachineKey, Long> virtualMachineUsedCapacityByVirtualDisk = new HashMap<>();

        VirtualMachineToDisks virtualMachineToDisks = root.getVirtualMachineToDisks();
        for (VirtualMachineToDisk virtualMachineToDisk : virtualMachineToDisks
                .values()) {
            VirtualDisk.VirtualDiskKey virtualDiskKey = virtualMachineToDisk
                    .getVirtualDiskKey();
            VirtualMachine.VirtualMachineKey virtualMachineKey = virtualMachineToDisk
                    .getVirtualMachineKey();
            VirtualDisk virtualDisk = root.getVirtualDisks().get(virtualDiskKey);
            VirtualMachine virtualMachine = root.getVirtualMachines().get(virtualMachineKey);

            // A link is dropped when either side lacks capacity, so that disk adds nothing to its
            // machine's sum, and the machine gets no entry unless another of its links has both
            // values.
            if (virtualMachine.getUsedCapacity() == null || virtualDisk.getUsedCapacityForReporting() == null) {
                // Capacity is not available
                continue;
            }

            // The machine's own capacity is stored once, on its first usable link; later links for
            // the same machine leave it unchanged.
            Long vmUsedCapacity = virtualMachineUsedCapacity.get(virtualMachineKey);
            if (vmUsedCapacity == null) {
                virtualMachineUsedCapacity.put(virtualMachineKey, virtualMachine.getUsedCapacity().value(Capacity.Unit.BYTE));
            }

            // Runs in the same iteration as the store above, so both machine maps hold the same
            // keys and the unboxing in the loop below always finds a value. Example: disks of 60
            // and 50 bytes on one machine sum to 110.
            Long vmUsedCapacityByVirtualDisk = virtualMachineUsedCapacityByVirtualDisk.get(virtualMachineKey);
            if (vmUsedCapacityByVirtualDisk == null) {
                virtualMachineUsedCapacityByVirtualDisk.put(virtualMachineKey, virtualDisk.getUsedCapacityForReporting().value(Capacity.Unit.BYTE));
            } else {
                virtualMachineUsedCapacityByVirtualDisk.put(virtualMachineKey, vmUsedCapacityByVirtualDisk + virtualDisk.getUsedCapacityForReporting().value(Capacity.Unit.BYTE));
            }
        }

        for (VirtualMachine.VirtualMachineKey virtualMachineKey : virtualMachineUsedCapacity.keySet()) {
            long vmUsedCapacity = virtualMachineUsedCapacity.get(virtualMachineKey);
            long vmUsedCapacityByVirtualDisk = virtualMachineUsedCapacityByVirtualDisk.get(virtualMachineKey);
            // Example: 110 bytes of disks against a machine using 100 bytes throws only if the
            // machine is powered on; in any other power state the excess is accepted.
            if (vmUsedCapacityByVirtualDisk > vmUsedCapacity) {
                VirtualMachine virtualMachine = root.getVirtualMachines().get(virtualMachineKey);
                if (virtualMachine.getPowerState() == VirtualMachine.PowerState.POWEREDON) {
                    throw new IntegrityException("Virtual Disks Used Capacity " + vmUsedCapacityByVirtualDisk + " is more than VirtualMachine [" + virtualMachineKey + "] Used Capacity " + vmUsedCapacity);
                }
            }
        }

        for (DataStore ds : root.getDataStores().values()) {
            // A store with no used capacity gets no entry, so its disk sum is never compared
            // below.
            if (ds.getUsedCapacity() != null) {
                dataStoreUsedCapacity.put(ds.getKey(), ds.getUsedCapacity().value(Capacity.Unit.BYTE));
            }
        }

        for (VirtualDisk virtualDisk : root.getVirtualDisks().values()) {
            Capacity virtualDiskUsedCapacity = virtualDisk.getUsedCapacityForReporting();
            if (virtualDiskUsedCapacity == null) {
                // Skip disk
                continue;
            }
            DataStore.DataStoreKey dataStoreKey = virtualDisk.getDataStore();
            // A disk whose store has no entry in dataStoreUsedCapacity is still summed here, but
            // the check below skips that store.
            Long usedCapacity = dataStoreUsedCapacityByVirtualDisk.get(dataStoreKey);
            if (usedCapacity == null) {
                dataStoreUsedCapacityByVirtualDisk.put(dataStoreKey, virtualDiskUsedCapacity.value(Capacity.Unit.BYTE));
            } else {
                dataStoreUsedCapacityByVirtualDisk.put(dataStoreKey, usedCapacity + virtualDiskUsedCapacity.value(Capacity.Unit.BYTE));
            }
        }

        for (DataStore.DataStoreKey dataStoreKey : dataStoreUsedCapacityByVirtualDisk.keySet()) {
            Long virtualDiskUsedCapacitySum = dataStoreUsedCapacityByVirtualDisk.get(dataStoreKey);
            Long usedCapacity = dataStoreUsedCapacity.get(dataStoreKey);

            // This only logs: unlike the machine check, a data store exceeded by its disks does
            // not fail the integrity check.
            if (virtualDiskUsedCapacitySum != null && usedCapacity != null && virtualDiskUsedCapacitySum > usedCapacity) {
                logger.warn("Virtual Disks Used Capacity " + virtualDiskUsedCapacitySum + " is more than DataStore [" + dataStoreKey + "] Used Capacity " + usedCapacity);
            }
        }

    }

}
