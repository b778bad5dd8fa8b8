/*
 * Binds the shared RAID loss calculation to RAID 0: the record is named "RAID 0", and only raid
 * groups and thin pools of type R0 contribute to it.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.efficiency;

import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionInstance;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionRaidType;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;

public class RAID0Efficiency extends RAIDEfficiency {

	public RAID0Efficiency(
			final Storage storage,
			final ClariionInstance clariionInstance) {
		super("RAID 0",
		      ClariionRaidType.R0,
		      storage,
		      clariionInstance);
	}

}
