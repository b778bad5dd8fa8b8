/*
 * Holds a switch's interfaces keyed by interface index; CiscoIf looks up member interfaces here
 * when resolving aggregates.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public final class CiscoIfs extends NodeSet1<CiscoIf, CiscoSwitch, Long> {

	private static final long serialVersionUID = -4887330961128196050L;

	public CiscoIfs(CiscoSwitch parent) {
		super(parent);
	}
}
