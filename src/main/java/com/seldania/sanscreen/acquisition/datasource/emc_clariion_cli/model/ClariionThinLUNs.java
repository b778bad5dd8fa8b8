/*
 * Keyed collection of thin LUNs under one array instance, indexed by their base LUN key; add is
 * true only when put returns null.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class ClariionThinLUNs extends
		NodeMap<ClariionInstance, ClariionBaseLUN.LUNKey, ClariionThinLUN> {

	protected ClariionThinLUNs(ClariionInstance parent) {
		super(parent);
	}

	public boolean add(ClariionThinLUN thinLUN) {
		return this.put(thinLUN.getKey(), thinLUN) == null;
	}

}
