/*
 * Builds small odata2 roots through RootFactory and hands them to IntegrityCheckFactory.check,
 * which returns quietly on a consistent root and throws IntegrityException otherwise. The storage
 * case first passes with a pool that refers only to a disk its storage holds, then fails once the
 * pool also refers to a disk the storage lacks. The fabric case wires an unknown device's port and
 * a switch port to each other in a VSAN that has no chassis, and expects the check to pass.
 */
package com.seldania.sanscreen.acquisition.simulation.integrity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema.odata2.Disk;
import com.seldania.sanscreen.acquisition.schema.odata2.FabricRoot;
import com.seldania.sanscreen.acquisition.schema.odata2.PhysicalSwitch;
import com.seldania.sanscreen.acquisition.schema.odata2.RootFactory;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.schema.odata2.StoragePool;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageRoot;
import com.seldania.sanscreen.acquisition.schema.odata2.SwitchPort;
import com.seldania.sanscreen.acquisition.schema.odata2.Unknown;
import com.seldania.sanscreen.acquisition.schema.odata2.UnknownPort;
import com.seldania.sanscreen.acquisition.schema.odata2.VSAN;

import org.junit.Test;

/**
 * The replay's integrity check of a storage root (the disks a storage pool refers to must exist)
 * and of a fabric root.
 */
public class StorageRootIntegrityCheckTest {

    @Test
    public void poolsMustReferToDisksOfTheirStorage() throws Exception {
        // Each object is made by its parent's create method and then added to the parent's list by
        // the separate add that follows it. The disk and the pool are built the same way.
        StorageRoot root = new RootFactory("ontap").createStorageRoot(1L, "NetApp");
        Storage storage = root.createStorage("127.0.0.1");
        root.getStorages().add(storage);
        Disk disk = storage.createDisk("d1", "disk1");
        storage.getDisks().add(disk);
        StoragePool pool = storage.createAggregate("aggr1");
        storage.getStoragePools().add(pool);
        // The pool refers to the disk through the disk's key, and that key is present in
        // storage.getDisks(), so the first check must pass.
        pool.getDiskRefs().add(disk.getKey());

        // Any exception here fails the test, because the root is consistent at this point.
        IntegrityCheckFactory.check(root);

        // This key is never added to storage.getDisks(), so only the pool knows of d2.
        pool.getDiskRefs().add(new Disk.DiskKey("d2", "disk2"));
        try {
            IntegrityCheckFactory.check(root);
            fail("a pool refers to a disk that the storage does not hold");
        } catch (IntegrityException e) {
            // The message names the pool by its name, aggr1, and the missing disk by the first
            // part of its key, d2.
            assertEquals("Storage pool aggr1 refers to a non existing disk: d2", e.getMessage());
        }
    }

    @Test
    public void unknownsMayConnectToTheSwitchesOfAVsanWithoutChassis() throws Exception {
        FabricRoot root = new RootFactory("brocade").createFabricRoot(1L, "Brocade");
        VSAN vsan = root.createVSAN("10:00:00:00:00:00:00:01");
        root.getFabrics().add(vsan);
        // The VSAN gets one inactive zoning capability, cfg1.
        vsan.getInactiveZoningCapabilities().add(vsan.createInactiveZoningCapabilities("cfg1"));
        // The switch hangs directly off the VSAN, and no chassis is created anywhere in this root.
        PhysicalSwitch physicalSwitch = vsan.createSwitch("10:00:00:00:00:00:00:02");
        vsan.getSwitches().add(physicalSwitch);
        SwitchPort switchPort = physicalSwitch.createPort("20:00:00:00:00:00:00:02");
        physicalSwitch.getPorts().add(switchPort);
        Unknown host = root.createUnknown("20:00:00:00:00:00:00:03");
        root.getUnknowns().add(host);
        UnknownPort hostPort = host.createPort("21:00:00:00:00:00:00:03");
        host.getPorts().add(hostPort);
        // The link is set on both ends, and each end names the other end's WWN.
        switchPort.setConnectedPort(switchPort.createConnectedPort(hostPort.getWWN()));
        hostPort.setConnectedPort(hostPort.createConnectedPort(switchPort.getWWN()));

        // The test passes only if this returns without an IntegrityException.
        IntegrityCheckFactory.check(root);
    }
}
