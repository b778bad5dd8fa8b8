/*
 * Map of inactive zoning capabilities under one Fabric, keyed by
 * ZoningCapabilities.ZoningCapabilitiesKey, so the key type is shared with the ZoningCapabilities
 * base class.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class InactiveZoningCapabilitiesCollection extends NodeMap<Fabric, ZoningCapabilities.ZoningCapabilitiesKey, InactiveZoningCapabilities> {

    InactiveZoningCapabilitiesCollection(Fabric parent) {
        super(parent);
    }
}
