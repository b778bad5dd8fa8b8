/*
 * Set of CiscoDeviceAlias nodes under one CiscoSwitch, keyed by alias text.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

/**
 * Device aliases defined on a switch.
 */
public class CiscoDeviceAliases extends NodeSet1<CiscoDeviceAlias, CiscoSwitch, String> {
	public CiscoDeviceAliases(final CiscoSwitch parent) {
		super(parent);
	}
}
