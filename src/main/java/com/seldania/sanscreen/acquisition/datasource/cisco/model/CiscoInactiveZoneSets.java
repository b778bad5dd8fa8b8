/*
 * Holds a VSAN's inactive zone sets, keyed by the integer index each one returns from getKey1.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class CiscoInactiveZoneSets extends NodeSet1<CiscoInactiveZoneSet, CiscoVsan, Integer> {

	public CiscoInactiveZoneSets(CiscoVsan parent) {
		super(parent);
	}
}
