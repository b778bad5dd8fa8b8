/*
 * Map of zone sets under one physical fabric, which uses it to hold its inactive zone sets.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class IVRZoneSets extends NodeMap<IVRPhysicalFabric, com.seldania.sanscreen.acquisition.schema.odata2.IVRZoneSet.Key, IVRZoneSet>{

	IVRZoneSets(IVRPhysicalFabric parent) {
		super(parent);
	}

}
