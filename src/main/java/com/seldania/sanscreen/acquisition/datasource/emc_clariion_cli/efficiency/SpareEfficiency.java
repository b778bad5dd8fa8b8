/*
 * Builds the "Hot Spare" efficiency record, adds it to the storage's efficiency list, and
 * subtracts the storage's spare raw capacity as a loss.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.efficiency;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageEfficiency;

public class SpareEfficiency implements EfficiencyTechnology {

	private final Storage storage;

	public SpareEfficiency(final Storage storage){
		this.storage = storage;
	}
	
	@Override
	public StorageEfficiency calculate() throws SchemaException {
		final StorageEfficiency storageEfficiency = 
				this.storage.createStorageEfficiency(
						"Hot Spare");

		// Unlike the clone, mirror and snapshot calculators, this one registers the record with
		// the storage itself.
		this.storage.getStorageEfficiencies().add(storageEfficiency);
		storageEfficiency.getGainLossMB().substract(this.storage.getCapacity().getSpareRaw());
		
		return storageEfficiency;
	}
	
}
