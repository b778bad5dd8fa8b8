/*
 * Builds an efficiency entry named by the caller's technology string and charges it with the
 * replicated capacity, subtracting that amount from the entry's gain/loss so replication shows as
 * a loss.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.efficiency;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageEfficiency;
import com.seldania.util.Capacity;

public class ReplicationEfficiency {

	public StorageEfficiency getEfficiency(Storage storage, Capacity replicatedCapacity, String technology) throws SchemaException {
		StorageEfficiency storageEfficiency =  storage.createStorageEfficiency(technology);
		storageEfficiency.getGainLossMB().substract(replicatedCapacity);
		return storageEfficiency;
	}	
}
