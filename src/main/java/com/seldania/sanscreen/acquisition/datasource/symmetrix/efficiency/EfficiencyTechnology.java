/*
 * Contract for one storage efficiency computation: calculate builds and returns a
 * StorageEfficiency entry, or fails with a schema or data-source error.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.efficiency;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageEfficiency;

public interface EfficiencyTechnology {

	StorageEfficiency calculate() throws SchemaException, DataSourceErrorException;

}
