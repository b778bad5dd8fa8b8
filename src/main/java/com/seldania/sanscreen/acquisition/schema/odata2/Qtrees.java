package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * A collection of qtree objects. Qtrees are unique, by their Qtree.QtreeKey.
 */
public class Qtrees extends NodeMap<InternalVolume, Qtree.QtreeKey, Qtree> {
	/**
     * Construct a qtree list for the given internal volume.
	 * @param parent Parent of this qtree list.
	 */
    Qtrees(InternalVolume parent) {
		// Qtrees are unique by QtreeKey, which is a guid string.
		super(parent);
	}
}
