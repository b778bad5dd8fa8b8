/*
 * Builds the "Reserved LUNs" efficiency record by charging the raw capacity behind the reserved
 * LUN pool as a loss. The pool is looked up in the storage by the key passed in, and its raw bytes
 * are its total allocated bytes scaled by the pool's raw-to-usable ratio.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.efficiency;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageEfficiency;
import com.seldania.sanscreen.acquisition.schema.odata2.StoragePool;
import com.seldania.util.Capacity;

public class ReservedLUNsEfficiency implements EfficiencyTechnology {
	
	private final Storage storage;
	private final StoragePool.StoragePoolKey reservedLunPoolKey;
	
	public ReservedLUNsEfficiency(
			final Storage storage,
			final StoragePool.StoragePoolKey reservedLunPoolKey){
		this.storage = storage;
		this.reservedLunPoolKey = reservedLunPoolKey;
	}

	@Override
	public StorageEfficiency calculate() throws SchemaException,
			DataSourceErrorException {
		final StorageEfficiency storageEfficiency = this.storage.createStorageEfficiency("Reserved LUNs");
		final StoragePool pool = this.storage.getStoragePools().get(this.reservedLunPoolKey);
		if(pool != null){
			final long bytes = pool.getCapacity().getTotalAllocated().value(Capacity.Unit.BYTE);
			// For example, 100 GB allocated at a ratio of 1.25 subtracts 125 GB. The float product
			// is truncated to whole bytes, and a missing pool leaves the record unchanged.
			final float totalRaw = pool.getCapacity().getRawToUsableRatio() * bytes;
			storageEfficiency.getGainLossMB().substract(
					Capacity.create((long)totalRaw, Capacity.Unit.BYTE));
		}
		
		return storageEfficiency;
	}

}
