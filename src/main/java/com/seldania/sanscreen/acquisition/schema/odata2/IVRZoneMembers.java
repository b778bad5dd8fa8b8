/*
 * Map of IVR zone members under one zone, keyed by the member's WWN key.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class IVRZoneMembers extends NodeMap<IVRZone, IVRZoneMember.Key, IVRZoneMember>{

	IVRZoneMembers(IVRZone parent) {
		super(parent);
	}

}
