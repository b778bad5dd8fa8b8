/*
 * Turns the RAID layout of Symmetrix devices into storage efficiency losses. update walks the
 * model's device pools and then its devices outside any pool, and passes each device whose default
 * RAID type is known to getEfficiency. getEfficiency names an entry after the RAID type and
 * charges it with the capacity the layout costs beyond the device's logical size. Each entry is
 * handed to the storage's efficiency collection through its update method.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.efficiency;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixBaseDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDataDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDeviceConfig;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDevicePool;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixMemberDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixMetaDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixRaidType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageEfficiency;
import com.seldania.util.Capacity;

public class RAIDEfficiency {

	/**
	 * Lost capacity is the raw capacity that the device's RAID type computes for its logical
	 * capacity and disk count, minus the logical capacity. It is subtracted from the entry's
	 * gain/loss, so layout overhead shows as a negative value. For example, if
	 * calculateRawCapacity returns 200 MB for 100 MB logical, gain/loss drops by 100 MB.
	 */
	public StorageEfficiency getEfficiency(SymmetrixBaseDevice device, Storage storage) throws SchemaException, DataSourceErrorException {
		SymmetrixDeviceConfig deviceConfig = device.getDeviceConfig();
		Capacity logicalCapacity = device.getCapacity();
		int numberOfDisks = device.getNumberOfDisks();

		String raidType = formatRaidType(deviceConfig.getDefaultRaidType());
		StorageEfficiency storageEfficiency =  storage.createStorageEfficiency(raidType);
		Capacity lostCapacity =  deviceConfig.getDefaultRaidType().calculateRawCapacity(logicalCapacity, numberOfDisks);
		// Only the overhead is kept, so a RAID type whose raw capacity equals the logical capacity
		// adds no loss.
		lostCapacity.substract(logicalCapacity);
		
		storageEfficiency.getGainLossMB().substract(lostCapacity);
		return storageEfficiency;
	}
	
	public void update(Storage storage, SymmetrixModelRoot model) throws SchemaException, DataSourceErrorException {
		
		// First pass: the data devices of every pool that is not a system pool, skipping devices
		// whose RAID type is RAID_UNKNOWN.
		for (SymmetrixDevicePool devicePool: model.getSymmetrixInstance().getDevicePools().values()) {
			if (devicePool.isSystemPool()) {
				continue;
			}
			for (SymmetrixDataDevice dataDevice : devicePool.getDataDevices().values()) {
				if (dataDevice.getDeviceConfig().getDefaultRaidType() != SymmetrixRaidType.RAID_UNKNOWN)
					storage.getStorageEfficiencies().update(new RAIDEfficiency().getEfficiency(dataDevice, storage));
			}
		}		
		
		// Second pass: devices with a pool reference are skipped here, so pooled capacity enters
		// only through the data devices of the first pass.
		for (SymmetrixDevice device : model.getSymmetrixInstance().getDevices().values()) {			
			if (device.getPoolRef() !=  null) {
			
				continue;
			} else if (device.getMetaType() == SymmetrixBaseDevice.MetaType.Head && device.getPoolRef() == null) {
				// A meta head is priced through its member devices rather than itself. The cast
				// requires every Head device to be a SymmetrixMetaDevice and throws
				// ClassCastException otherwise.
				SymmetrixMetaDevice metaDevice = (SymmetrixMetaDevice)device;
				for (SymmetrixMemberDevice member : metaDevice.getMemberDevices().values()) {
					if (member.getDeviceConfig().getDefaultRaidType() != SymmetrixRaidType.RAID_UNKNOWN) {
						storage.getStorageEfficiencies().update(new RAIDEfficiency().getEfficiency(member, storage));
					}
				}
			} else if ( device.getDeviceConfig().getDefaultRaidType() != SymmetrixRaidType.RAID_UNKNOWN) {
				storage.getStorageEfficiencies().update(new RAIDEfficiency().getEfficiency(device, storage));
			}
		}
	}
	
	/**
	 * Maps the enum to the technology name used for the efficiency entry. RAID_3_WAY and
	 * RAID_4_WAY become RAID 3 and RAID 4, and any value not listed yields RAID_UNKNOWN.
	 */
	private String formatRaidType(SymmetrixRaidType symmetrixRaidType) {
		String raidType = null;
		switch (symmetrixRaidType) {
		case RAID_0 : {
			raidType = "RAID 0";
			break;
		} case RAID_1 : {
			raidType = "RAID 1";
			break;
		} case RAID_3_WAY : {
			raidType = "RAID 3";
			break;
		} case RAID_4_WAY : {
			raidType = "RAID 4";
			break;
		} case RAID_5 : {
			raidType = "RAID 5";
			break;
		} case RAID_6 : {
			raidType = "RAID 6";
			break;			
		} case RAID_S : {
			raidType = "RAID S";
			break;				
		} default : {
			raidType = "RAID_UNKNOWN";
			break;
		} 
		
		}
		return raidType;
		
	}
}
