/*
 * Binds the shared RAID loss calculation to RAID 1: the record is named "RAID 1", and only raid
 * groups and thin pools of type R1 contribute to it.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.efficiency;

import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionInstance;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionRaidType;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;

public class RAID1Efficiency extends RAIDEfficiency {

	public RAID1Efficiency(
			final Storage storage,
			final ClariionInstance clariionInstance) {
		super("RAID 1",
		      ClariionRaidType.R1,
		      storage,
		      clariionInstance);
	}
	
}
