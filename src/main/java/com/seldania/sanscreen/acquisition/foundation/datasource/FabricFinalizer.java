/*
 * Base for finalizers that work on one FabricRoot. The root is given at construction and kept in a
 * final field for subclasses to read and update.
 */
package com.seldania.sanscreen.acquisition.foundation.datasource;

import com.seldania.sanscreen.acquisition.schema.odata2.FabricRoot;

public abstract class FabricFinalizer implements OdataFinalizer
{
	protected final FabricRoot fabricRoot;

	public FabricFinalizer(FabricRoot fabricRoot)
	{
		this.fabricRoot = fabricRoot;
	}
}
