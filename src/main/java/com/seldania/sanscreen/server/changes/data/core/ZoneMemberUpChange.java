package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.server.changes.Change;

public class ZoneMemberUpChange extends Change
{
	private static final long serialVersionUID = 1L;

	/**
	 * For Serialization. Do not use directly.
	 */
	@SuppressWarnings("unused")
	private ZoneMemberUpChange()
	{
		// For Serialization. Do not use directly.
	}

	/**
	 * Builds this type from an existing Change; this class adds no fields of its own.
	 */
	public ZoneMemberUpChange(final Change change)
	{
		super(change);
	}		
}
