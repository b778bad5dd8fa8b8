/*
 * Contract shared by the efficiency calculators: calculate produces one StorageEfficiency record
 * and may fail with schema or data source errors.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.efficiency;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageEfficiency;

public interface EfficiencyTechnology {
	
	public StorageEfficiency calculate() throws SchemaException, DataSourceErrorException;

}
