/*
 * Contract shared by storage pool types of an array instance: name, owner, raw and parsed RAID
 * type, status, member disk and LUN keys, and aggregate, raw and logical capacities.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

import com.seldania.util.Capacity;

import java.util.Set;

public interface ClariionStoragePool
{
    String getName();

    ClariionInstance getClariionInstance();
    
	String getRawRaidType();
	
    String getStatus();

    ClariionRaidType getRaidType();

    Set<ClariionDisk.DiskKey> getDiskKeys();

    Set<ClariionBaseLUN.LUNKey> getLunKeys();

    Capacity getAggregateDiskRawCapacity();
    
    void setAggregateDiskRawCapacity(Capacity rawCapacity);
    
    Capacity getRawCapacity();

    Capacity getLogicalCapacity();
}
