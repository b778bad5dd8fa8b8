/*
 * Map of IVR zones under one zone set, keyed by zone name.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class IVRZones extends NodeMap<IVRZoneSet, IVRZone.Key, IVRZone> {

	IVRZones(IVRZoneSet parent) {
		super(parent);
	}

}
