/*
 * Builds the "SnapView Clone" efficiency record for a storage by subtracting the total raw clone
 * capacity passed to the constructor from the record's gain/loss figure. When no capacity was
 * supplied, the record keeps whatever gain/loss it was created with.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.efficiency;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageEfficiency;
import com.seldania.util.Capacity;

public class CloneEfficiency implements EfficiencyTechnology {
	
	private final Storage storage;
	private final Capacity totalRawCloneCapacity;
	
	public CloneEfficiency(
			final Storage storage,
			final Capacity totalRawCloneCapacity){
		this.storage = storage;
		this.totalRawCloneCapacity = totalRawCloneCapacity;
	}
	
	@Override
	public StorageEfficiency calculate() throws SchemaException,
			DataSourceErrorException {
		StorageEfficiency storageEfficiency = storage.createStorageEfficiency("SnapView Clone");
		// A null total means there is nothing to charge, but the record is still returned.
		if(this.totalRawCloneCapacity != null){
			storageEfficiency.getGainLossMB().substract(this.totalRawCloneCapacity);
		}
		return storageEfficiency;
	}

}
