/*
 * A zone set under a VSAN whose isActive always returns true, named by its simple class name.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

/**
 * A list of zones currently active
 */
public class CiscoActiveZoneSet extends CiscoZoneSet {

	CiscoActiveZoneSet(final CiscoVsan parent) {
		super(CiscoActiveZoneSet.class.getSimpleName(), parent);
	}


	@Override
	public boolean isActive() {
		return true;
	}
}
