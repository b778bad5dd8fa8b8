/*
 * Map of LUNs keyed by LUNKey for one Clariion instance, plus a cache of LUN names used by
 * containsName. add records the LUN's name and stores the LUN; containsName fills the cache from
 * the stored LUNs when it is empty.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

import java.util.Set;
import java.util.TreeSet;

public class ClariionBaseLUNs extends NodeMap<ClariionInstance, ClariionBaseLUN.LUNKey, ClariionBaseLUN> {

	final Set<String> lunNames = new TreeSet<String>();

	protected ClariionBaseLUNs(ClariionInstance parent) {
		super(parent);
	}
	
	@Override
	public boolean add(final ClariionBaseLUN lun) {
		if (lun.getName() != null)
			lunNames.add(lun.getName());
		// A LUN with an existing key replaces the old one and returns false; the old name stays
		// cached.
		return put(lun.getKey(), lun) == null;
	}

	public boolean containsName(final String name) {
		if (name == null)
			return false;

		// An empty cache is rebuilt from the stored values, which covers LUNs stored without add.
		if (lunNames.isEmpty()) {
			for (final ClariionBaseLUN lun : values()) {
				if (lun.getName() != null)
					lunNames.add(lun.getName());
			}
		}

		return lunNames.contains(name);
	}
}
