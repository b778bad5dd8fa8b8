package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.util.Capacity;

/**
 * Each constant fixes three things: its parity disk count, whether it has special hypers, and a
 * raw-to-logical ratio. A ratio of 0 means raw capacity is derived from the group's disk count
 * instead.
 */
public enum SymmetrixRaidType {
    RAID_UNKNOWN(0,false,0),

    /**
     * RAID-0 Striping, no redundancy.
     */
    RAID_0(0, false, 1),

    /**
     * RAID-1 Mirroring (Disk Shadowing or RAID-1 Mirror Set).<br>
     * A logical device is exposed to the host as a single volume.
     * The volume is created from pairs (2) of hypers.
     * Host writes are mirrored to each hyper in the pair.
     */
    RAID_1(0, false, 2),

    RAID_3_WAY(0, false, 3),

    RAID_4_WAY(0, false, 4),
    /**
     * RAID-5 rotating parity stripe (such as 3+1 and 7+1).<br>
     * Parity and data striped across disks.
     * Disk failure is survivable with the risk of data loss until the disk is replaced.
     * In this case the parity disk is excluded from storage.
     */
    RAID_5(1, true, 0),

    /**
     * RAID-6 rotating parity stripe (such as 3+2, 6+2, and 14+2).<br>
     * Parity and data striped across disks.
     * Disk failure is survivable with the risk of data loss until at least one disk is replaced.
     * In this case the parity disks are excluded from storage.
     */
    RAID_6(2, true, 0),

    /**
     * RAID-S is a product-specific implementation of a parity RAID scheme.<br>
     */
    RAID_S(1, false, 0);

    private final int numOfParityDisks;
    private final boolean specialHyper;
    private final float rawCapacityRatio;

    SymmetrixRaidType (final int numOfParityDisks, final boolean specialHyper, final float rawCapacityRatio){
        this.numOfParityDisks = numOfParityDisks;
        this.specialHyper = specialHyper;
        this.rawCapacityRatio = rawCapacityRatio;
    }

    public Capacity calculateRawCapacity(final Capacity logicalCapacity, final int numOfTotalDisksInGroup) {
        long rawCap;
        long lcNum = logicalCapacity.value(Capacity.Unit.MB_1024);
        // A fixed ratio ignores the group size. For example, RAID_1 turns 100 MB logical into 200
        // MB raw.
        if (rawCapacityRatio != 0) {
            rawCap = (long) (lcNum * rawCapacityRatio);
        } else {
            // Scales by total disks over data disks: RAID_5 with 4 disks gives 300 * 4 / 3 = 400
            // MB. The long cast drops fractions, so RAID_6 with 8 disks and 100 MB gives 133.
            // RAID_UNKNOWN has no parity disks, so its raw capacity equals the logical one.
            rawCap = (long) ((double) (lcNum * numOfTotalDisksInGroup) / (numOfTotalDisksInGroup - numOfParityDisks));
        }
        return Capacity.create(rawCap, Capacity.Unit.MB_1024);
    }

    public String formatConfiguration(final int numOfTotalDisksInGroup) {
        if (numOfParityDisks == 0) {
            return "";
        }
        // RAID_5 with 4 disks gives "(3+1)" and RAID_6 with 8 disks gives "(6+2)". Types without
        // parity disks give an empty string.
        return "(" + Integer.toString(numOfTotalDisksInGroup-numOfParityDisks)+ "+" + numOfParityDisks + ")";
    }

    /**
     * True only for RAID_5 and RAID_6.
     */
    public boolean hasSpecialHypers() {
        return specialHyper;
    }
}
