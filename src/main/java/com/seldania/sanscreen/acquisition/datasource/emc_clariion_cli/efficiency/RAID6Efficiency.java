/*
 * Binds the shared RAID loss calculation to RAID 6: the record is named "RAID 6", and only raid
 * groups and thin pools of type R6 contribute to it.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.efficiency;

import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionInstance;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionRaidType;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;

public class RAID6Efficiency extends RAIDEfficiency {

	public RAID6Efficiency(
			final Storage storage,
			final ClariionInstance clariionInstance) {
		super("RAID 6",
		      ClariionRaidType.R6,
		      storage,
		      clariionInstance);
	}

}
