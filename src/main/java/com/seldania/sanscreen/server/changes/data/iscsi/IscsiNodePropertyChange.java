/*
 * Turns a given Change into a PropertyChange tagged with one property from a fixed enum.
 */
package com.seldania.sanscreen.server.changes.data.iscsi;

import com.seldania.sanscreen.server.changes.Change;
import com.seldania.sanscreen.server.changes.data.PropertyChange;

public class IscsiNodePropertyChange extends PropertyChange
{
	private static final long	serialVersionUID	= 1L;

	public static enum Property
	{
		NETWORK_ENTITY_TYPE
	}

	@SuppressWarnings( "unused" )
	private IscsiNodePropertyChange()
	{
		// not used
	}

	public IscsiNodePropertyChange( final Property property, final Change change )
	{
		// The constant's name, "NETWORK_ENTITY_TYPE", becomes the property name passed with the
		// wrapped change.
		super( property.name(), change );
	}
}
