/*
 * Binds the shared RAID loss calculation to RAID 3: the record is named "RAID 3", and only raid
 * groups and thin pools of type R3 contribute to it.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.efficiency;

import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionInstance;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionRaidType;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;

public class RAID3Efficiency extends RAIDEfficiency {

	public RAID3Efficiency(
			final Storage storage,
			final ClariionInstance clariionInstance) {
		super("RAID 3",
		      ClariionRaidType.R3,
		      storage,
		      clariionInstance);
	}
	
}
