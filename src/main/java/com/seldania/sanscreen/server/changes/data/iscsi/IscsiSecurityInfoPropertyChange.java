/*
 * Property change whose property name is the name of one of two constants, INBOUND_KEYWORD or
 * OUTBOUND_KEYWORD, passed with the main change to PropertyChange.
 */
package com.seldania.sanscreen.server.changes.data.iscsi;

import com.seldania.sanscreen.server.changes.Change;
import com.seldania.sanscreen.server.changes.data.PropertyChange;

public class IscsiSecurityInfoPropertyChange extends PropertyChange {

	private static final long serialVersionUID = 1L;

	public enum Property {
		INBOUND_KEYWORD, OUTBOUND_KEYWORD
	}

	@SuppressWarnings("unused")
	private IscsiSecurityInfoPropertyChange() {

	}

	public IscsiSecurityInfoPropertyChange(Property property,
			Change mainChange) {
		// A null property throws NullPointerException here, before the superclass constructor
		// runs.
		super(property.name(), mainChange);
	}

}
