/*
 * Records a changed storage pool property, identified by one of a fixed set of enum constants, on
 * top of an existing Change whose data is passed to PropertyChange.
 */
package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.server.changes.Change;
import com.seldania.sanscreen.server.changes.data.PropertyChange;

public class StoragePoolPropertyChange extends PropertyChange
{
	private static final long serialVersionUID = 1L;

	public static enum Property
	{
		DEDUPE_ENABLED,
		COMPRESSION_ENABLED,
		REDUNDANCY,
		STATUS,
		TOTAL_ALLOCATED_CAPACITY_MB;
	}
	
	/**
	 * For Serialization. Do not use directly.
	 */
	@SuppressWarnings("unused")
	private StoragePoolPropertyChange()
	{
		// For Serialization. Do not use directly.
	}
	
	public StoragePoolPropertyChange(final Property property, final Change change)
	{
		// The constant's name() becomes the property name, so renaming a constant changes the
		// recorded string.
		super(property.name(), change);
	}
}
