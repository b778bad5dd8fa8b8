/*
 * Contract for reading storage data through a management CLI. It yields the set of managed arrays,
 * the device groups, a full model for one array entry under a given configuration, and the CLI
 * version string.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.config.SymCliFoundationConfiguration;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDeviceGroupSet;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixSet;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

public interface SolutionsEnabler
{
	/**
	 * Builds the model for one entry of the managed-array set, using the given configuration.
	 */
	public SymmetrixModelRoot buildSymmetrix(SymmetrixSet.Entry symmetrixEntry,
                                           SymCliFoundationConfiguration config) 
	                                 throws DataSourceErrorException, FrameworkException, SchemaException;

	public SymmetrixSet buildListOfManagedSymmetrix(boolean forced) 
	                        throws DataSourceErrorException, FrameworkException, SchemaException;
	public SymmetrixDeviceGroupSet buildListOfDeviceGroups() 
	                        throws DataSourceErrorException, FrameworkException, SchemaException;
	public String getVersion();
}
