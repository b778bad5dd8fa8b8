/*
 * Turns a given Change into a PropertyChange tagged with one property from a fixed enum, so
 * callers can only name a listed property.
 */
package com.seldania.sanscreen.server.changes.data.iscsi;

import com.seldania.sanscreen.server.changes.Change;
import com.seldania.sanscreen.server.changes.data.PropertyChange;

public class IscsiHostPolicyPropertyChange extends PropertyChange
{
	private static final long	serialVersionUID	= 1L;

	public static enum Property
	{
		CHANGE
	}

	@SuppressWarnings( "unused" )
	private IscsiHostPolicyPropertyChange()
	{
		// not used
	}

	public IscsiHostPolicyPropertyChange( final Property property, final Change change )
	{
		// The constant's name, here "CHANGE", becomes the property name passed with the wrapped
		// change.
		super( property.name(), change );
	}
}
