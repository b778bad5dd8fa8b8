/*
 * Builds the "SnapView" efficiency record. The raw capacity of every snapshot source volume is
 * added as a gain, and the raw capacity allocated in the reserved LUN pool is subtracted as a
 * loss. Raw capacity is usable capacity times the raw-to-usable ratio of the pool, and each member
 * of a meta volume is converted with its own pool's ratio. Without a ClariionInstance, the record
 * is returned with nothing added or subtracted.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.efficiency;

import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionInstance;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.MetaVolume;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageEfficiency;
import com.seldania.sanscreen.acquisition.schema.odata2.StoragePool;
import com.seldania.sanscreen.acquisition.schema.odata2.Volume;
import com.seldania.sanscreen.acquisition.schema.odata2.VolumeMember;
import com.seldania.util.Capacity;

import java.util.LinkedList;
import java.util.List;

public class SnapshotEfficiency implements EfficiencyTechnology {
	
	private final Storage storage;
	private final ClariionInstance instance;
	/**
	 * Filled by copying the constructor argument, so later changes to the caller's list do not
	 * affect calculate.
	 */
	private final List<String> snapshotSourceNames = new LinkedList<String>();
	
	public SnapshotEfficiency(
			final Storage storage, 
			final ClariionInstance instance,
			final List<String> snapshotSourceNames){
		this.storage = storage;
		this.instance = instance;
		this.snapshotSourceNames.addAll(snapshotSourceNames);
	}

	@Override
	public StorageEfficiency calculate() throws SchemaException,
			DataSourceErrorException {
		
		final StorageEfficiency storageEfficiency = this.storage.createStorageEfficiency(   
				"SnapView");
		
		if(this.instance != null){
			
			Capacity rawSnapshotSourceCapacity = Capacity.create();
			
			for(final String volumeName : this.snapshotSourceNames){
				final Volume volume = this.storage.getVolumes().findByName(volumeName);
				// Each member is scaled by the ratio of the pool it reports, so members in
				// different pools are converted separately rather than with a single ratio.
				if(volume instanceof MetaVolume){
					final MetaVolume metaVolume = (MetaVolume)volume;
					for(final VolumeMember member : metaVolume.getMembers().values()){
						final float ratio = member.getStoragePool().
								getCapacity().getRawToUsableRatio();
						// For example, a 10 GB member in a pool with ratio 1.5 adds 15 GB raw; the
						// float product is truncated to whole bytes.
						final float rawCapacity = member.getCapacity().
								getCapacity().value(Capacity.Unit.BYTE) * ratio; 
						rawSnapshotSourceCapacity.add(
								Capacity.create((long)rawCapacity, Capacity.Unit.BYTE));
					}
				} else {
					// A plain volume is converted the same way, using its own pool's ratio.
					final float ratio = volume.getStoragePool().
							getCapacity().getRawToUsableRatio();
					final float rawCapacity = volume.getCapacity().
							getCapacity().value(Capacity.Unit.BYTE) * ratio; 
					rawSnapshotSourceCapacity.add(
							Capacity.create((long)rawCapacity, Capacity.Unit.BYTE));
				}
			}
			
			// The reserved LUN pool is keyed by its name, the RESERVED pool type and this
			// storage's key, so the lookup only matches a reserved-type pool registered under this
			// storage.
			final String rlpName = this.instance.getReservedLUNPool().getName();
			
			final StoragePool.StoragePoolKey poolKey =
					new StoragePool.StoragePoolKey(rlpName,
					                   StoragePool.StoragePoolType.RESERVED, 
					                   this.storage.getKey());

			final StoragePool sp = this.storage.getStoragePools().get(poolKey);

			// The gain is added before the reserved pool deduction. If the pool is absent, the
			// record shows only the source gain. For example, 15 GB of source raw and 5 GB
			// allocated at ratio 1.2 give 15 − 6 = 9 GB.
			storageEfficiency.getGainLossMB().add(rawSnapshotSourceCapacity);
			if(sp != null){
				final float ratio = sp.getCapacity().getRawToUsableRatio();
				final float rawCapacity = sp.getCapacity().
						getTotalAllocated().value(Capacity.Unit.BYTE) * ratio;
				storageEfficiency.getGainLossMB().substract(
						Capacity.create((long)rawCapacity, Capacity.Unit.BYTE));
			}
		}
		
		return storageEfficiency;
	}
	
	
}
