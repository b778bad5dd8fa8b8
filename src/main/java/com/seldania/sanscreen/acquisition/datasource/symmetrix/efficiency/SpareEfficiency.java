/*
 * Builds a "Spare" efficiency entry whose gain/loss is lowered by the storage's spare raw capacity
 * and then by its failed raw capacity, so both count as capacity unavailable to users.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.efficiency;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageEfficiency;

public class SpareEfficiency {

	public StorageEfficiency getEfficiency(Storage storage) throws SchemaException {
		StorageEfficiency storageEfficiency =  storage.createStorageEfficiency("Spare");
		storageEfficiency.getGainLossMB().substract(storage.getCapacity().getSpareRaw());
		storageEfficiency.getGainLossMB().substract(storage.getCapacity().getFailedRaw());
		return storageEfficiency;
	}
}
