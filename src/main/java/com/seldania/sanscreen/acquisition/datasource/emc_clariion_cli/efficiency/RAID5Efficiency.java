/*
 * Binds the shared RAID loss calculation to RAID 5: the record is named "RAID 5", and only raid
 * groups and thin pools of type R5 contribute to it.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.efficiency;

import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionInstance;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionRaidType;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;

public class RAID5Efficiency extends RAIDEfficiency {

	public RAID5Efficiency(
			final Storage storage,
			final ClariionInstance clariionInstance) {
		super("RAID 5",
		      ClariionRaidType.R5,
		      storage,
		      clariionInstance);
	}
	
}
