/*
 * Computes the capacity lost to one RAID type on a Clariion array and records it as a
 * StorageEfficiency named after that type. calculate walks the instance's raid groups that count
 * as storage pools, then all of its thin pools, and keeps those whose raid type matches. For each,
 * it sums raw aggregate disk capacity minus logical capacity, then subtracts the total from the
 * record's gain/loss. Subclasses only fix the name and raid type; calculate is final, so every
 * RAID type uses the same arithmetic.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.efficiency;

import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.ClariionDatasource;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionInstance;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionRaidGroup;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionRaidType;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionStoragePool;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionThinPool;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.transform.ClariionTransform;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageEfficiency;
import com.seldania.util.Capacity;

import org.apache.log4j.Logger;

public abstract class RAIDEfficiency implements EfficiencyTechnology {
	
	/**
	 * Logs under the datasource class's logger, so these debug lines appear alongside the rest of
	 * the datasource output.
	 */
	private static final Logger logger = Logger.getLogger(ClariionDatasource.class);

	private final String technology;
	private final ClariionRaidType raidType;
	private final Storage storage;
	private final ClariionInstance clariionInstance;
	private final String loggerPrefix;
	
	public RAIDEfficiency(
			final String technology, 
			final ClariionRaidType raidType,
			final Storage storage,
			final ClariionInstance clariionInstance){
		this.technology = technology;
		this.raidType = raidType;
		this.storage = storage;
		this.clariionInstance = clariionInstance;
		// Read once here, so the instance and its parent must already exist when the calculator is
		// constructed.
		this.loggerPrefix = clariionInstance.getParent().getLogPrefix();
	}
	
	@Override
	public final StorageEfficiency calculate() throws SchemaException {
		final StorageEfficiency storageEfficiency = 
				this.storage.createStorageEfficiency(this.technology);
		
		// This calculator adds its record to the storage's efficiency list itself before filling
		// it in.
		this.storage.getStorageEfficiencies().add(storageEfficiency);
		
		long lossBytes = 0;
		for(final ClariionRaidGroup rg : this.clariionInstance.getRaidGroups().values()){
			// Raid groups that are not treated as storage pools are skipped, so only pool-backed
			// groups add loss.
			if(!ClariionTransform.isRaidGroupAStoragePool(rg)){
				continue;
			}
			if(!this.raidType.equals(rg.getRaidType())){
				continue;
			}
			lossBytes += getRAIDByteLoss(rg);
		}
		for(final ClariionThinPool pool : this.clariionInstance.getThinPools().values()){
			if(!this.raidType.equals(pool.getRaidType())){
				continue;
			}
			lossBytes += getRAIDByteLoss(pool);
		}
		// The loss is summed in bytes and subtracted in a single step; if nothing matches, zero
		// bytes are subtracted.
		storageEfficiency.getGainLossMB().substract(Capacity.create(lossBytes, Capacity.Unit.BYTE));
		return storageEfficiency;
	}
	
	private long getRAIDByteLoss(final ClariionStoragePool sp){
		// A pool with no logical capacity contributes zero loss rather than its whole raw size.
		if(sp.getLogicalCapacity() == null){
			if(logger.isDebugEnabled()){
				logger.debug(this.loggerPrefix+"POOL "+sp.getName()+" (no logical capacity) MB diff: "+(0));
			}
			return 0;
		}
		final long rawBytes = sp.getAggregateDiskRawCapacity().value(Capacity.Unit.BYTE);
		final long logicalBytes = sp.getLogicalCapacity().value(Capacity.Unit.BYTE);
		// For example, 600 MB raw and 450 MB logical give a 150 MB loss, logged as "150 (600 -
		// 450)". The MB figures use integer division, so they are truncated.
		final long diffBytes = rawBytes - logicalBytes;
		if(logger.isDebugEnabled()){
			logger.debug(this.loggerPrefix+"POOL "+sp.getName()+" ("+sp.getRaidType()+") MB diff: "+
					(diffBytes/1024/1024)+" ("+(rawBytes/1024/1024)+" - "+(logicalBytes/1024/1024)+")");
		}
		return diffBytes;
	}

}
