/*
 * Builds the "MirrorView" efficiency record for a storage by subtracting the total raw mirror
 * capacity passed to the constructor from the record's gain/loss figure.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.efficiency;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageEfficiency;
import com.seldania.util.Capacity;

public class MirrorEfficiency implements EfficiencyTechnology {

	private final Storage storage;
	private final Capacity totalRawMirrorCapacity;

	public MirrorEfficiency(
			final Storage storage,
			final Capacity totalRawMirrorCapacity){
		this.storage = storage;
		this.totalRawMirrorCapacity = totalRawMirrorCapacity;
	}

	@Override
	public StorageEfficiency calculate() throws SchemaException,
			DataSourceErrorException {
		StorageEfficiency storageEfficiency = this.storage
				.createStorageEfficiency("MirrorView");
		
		// A null total skips the deduction and leaves the gain/loss as the record was created. The
		// record is returned in either case, so callers always get one "MirrorView" entry.
		if(this.totalRawMirrorCapacity != null){
			storageEfficiency.getGainLossMB().substract(this.totalRawMirrorCapacity);
		}

		return storageEfficiency;
	}

}
