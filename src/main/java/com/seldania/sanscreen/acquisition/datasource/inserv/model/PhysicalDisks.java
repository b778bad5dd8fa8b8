/*
 * Holds the physical disks of one 3PAR instance in a NodeMap keyed by PhysicalDiskKey, and
 * supplies a fixed block of explanatory text through getComments.
 */
package com.seldania.sanscreen.acquisition.datasource.inserv.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class PhysicalDisks extends NodeMap<InServ3PARInstance,PhysicalDisk.PhysicalDiskKey,PhysicalDisk> {
    
    /**
     * Explains the attributes a reader finds on each physical disk, including the cage position
     * layout, the type codes and how speed is stored. The first entry names the collection.
     */
    private static final String[] comments = new String[] {
            "PhysicalDisks",
            "CagePos    Position of the physical disk, in the format <cage>:<side>.<mag>:<disk> where <cage>",
            "           is the cage number, <side> is 0 or 1 depending on whether the cage is on the left or right",
            "           (from the front view) of the disk chassis, <mag> is the magazine number (0 through 4) and",
            "           <disk> is the disk number (0 through 3) within the magazine. If the position ends with (?)",
            "           the current position of the drive is not known (for example, the drive may be missing), and",
            "           the position shown is the last known position.",
            "",
            "Type       Device type of the physical disk",
            "           FC - Fibre Channel",
            "           NL  - Nearline",
            "",
            "Speed      the cli reports 'Speed' in rpms(K), but the model stores it as the actual speed",
            "           if the cli reports 10, the model will have 10000",
            "",
            "'Device_id' & 'Model'  -> model",
            "",
            "FW_Revision. Disk manufacturer's firmware revision tracking string.",
            "",
            "FW_status  Indicates whether the physical disk firmware is current or not current.",
            "",
            "'Chunk', 'Total' -> totalChunklets",
            "           disks are split into 256MB chunklets that are then allocated to logical disks",
    };

    /**
     * Protected, so the collection can only be created from this package or a subclass, with the
     * owning instance as its parent.
     */
    protected PhysicalDisks(InServ3PARInstance parent) {
        super(parent);
    }

    /**
     * Returns the shared static array itself, so every caller and every instance sees the same
     * array object.
     */
    public final String[] getComments() {
        return comments;
    }

}
