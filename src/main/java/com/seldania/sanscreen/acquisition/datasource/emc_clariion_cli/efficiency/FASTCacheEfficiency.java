/*
 * Builds the "FAST Cache" efficiency record for a storage and charges the raw capacity of the
 * array's FAST Cache as a loss. The cache is read from the ClariionInstance when calculate runs,
 * not when the object is constructed, so it reflects the instance's state at that time.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.efficiency;

import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionFastCache;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionInstance;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageEfficiency;

public class FASTCacheEfficiency implements EfficiencyTechnology {
	
	private final Storage storage;
	private final ClariionInstance clariionInstance;
	
	public FASTCacheEfficiency(
			final Storage storage,
			final ClariionInstance clariionInstance){
		this.storage = storage;
		this.clariionInstance = clariionInstance;
	}

	@Override
	public StorageEfficiency calculate() throws SchemaException,
			DataSourceErrorException {
		StorageEfficiency storageEfficiency = this.storage
				.createStorageEfficiency("FAST Cache");
		
		final ClariionFastCache fastCache = this.clariionInstance.getFastCache();
		// An array with no FAST Cache, or one whose raw capacity is unknown, gets a record with no
		// deduction.
		if(fastCache != null && fastCache.getRawCapacity() != null){
			storageEfficiency.getGainLossMB().substract(fastCache.getRawCapacity());
		}
		
		return storageEfficiency;
	}

}
