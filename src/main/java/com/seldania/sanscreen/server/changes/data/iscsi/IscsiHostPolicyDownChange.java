/*
 * Retypes an existing Change as its own class; the public constructor hands that change straight
 * to the Change constructor that takes another change.
 */
package com.seldania.sanscreen.server.changes.data.iscsi;

import com.seldania.sanscreen.server.changes.Change;

public class IscsiHostPolicyDownChange extends Change
{
	private static final long	serialVersionUID	= 1L;

	@SuppressWarnings( "unused" )
	private IscsiHostPolicyDownChange()
	{
		// not used
	}

	public IscsiHostPolicyDownChange( final Change change )
	{
		super( change );
	}
}
