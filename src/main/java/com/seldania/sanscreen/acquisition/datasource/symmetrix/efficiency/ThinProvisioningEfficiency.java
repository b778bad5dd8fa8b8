/*
 * Sums provisioned capacity minus used capacity over every thin-provisioned volume of the storage
 * into one "Virtual Provisioning" entry. Unallocated thin capacity therefore shows as a positive
 * gain.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.efficiency;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageEfficiency;
import com.seldania.sanscreen.acquisition.schema.odata2.Volume;
import com.seldania.sanscreen.acquisition.schema.odata2.VolumeCapacity;
import com.seldania.util.Capacity;

public class ThinProvisioningEfficiency {
		
	public StorageEfficiency getEfficiency(Storage storage) throws SchemaException {
		StorageEfficiency storageEfficiency =  storage.createStorageEfficiency("Virtual Provisioning");
		for (Volume volume : storage.getVolumes().values()) {
			if (volume.isThinProvisioned()) {
				VolumeCapacity capacity = volume.getCapacity();
				// For example, a volume with 100 GB provisioned and 30 GB used adds 70 GB. Volumes
				// that are not thin add nothing.
				Capacity diff = Capacity.create(capacity.getCapacity());
				diff.substract(capacity.getUsedCapacity());
				storageEfficiency.getGainLossMB().add(diff);
			}
		}
		return storageEfficiency;
	}	
	
}
